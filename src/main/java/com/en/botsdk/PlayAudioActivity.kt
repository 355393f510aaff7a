/*
 * Plays one audio file from the "url" intent extra, with a play/pause button, a seek bar and an
 * elapsed/total time label. The button's tag holds the drawable id of its current icon and serves
 * as the play/pause state, which the click handler and onResume read. The shared mediaPlayer field
 * is polled every 500 ms by progressRunnable into the seek bar, and the seek bar listener turns
 * each position into time text and seeks only on user drags. onPause pauses, onResume resumes if
 * the button shows pause, and onDestroy releases the player and stops the polling.
 */
package com.en.botsdk

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.en.botsdk.utils.hideView
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Plays one remote audio file given by the "url" extra. The player is created lazily on the first
 * play tap, which also attaches its listeners.
 */
class PlayAudioActivity : AppCompatActivity() {
    /**
     * Null until the first play tap; dropPlayer and onDestroy set it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Each getter calls findViewById on every access, so these are usable only after
     * setContentView in onCreate.
     */
    private val btn_audio_action get() = findViewById<ImageButton>(R.id.btn_audio_action)
    private val sb_audio_progress get() = findViewById<SeekBar>(R.id.sb_audio_progress)
    private val tv_audio_name get() = findViewById<TextView>(R.id.tv_audio_name)
    private val tv_audio_time get() = findViewById<TextView>(R.id.tv_audio_time)
    private val audio_toolbar get() = findViewById<Toolbar>(R.id.audio_toolbar)
    private val pb_audio_progress get() = findViewById<ProgressBar>(R.id.pb_audio_progress)

    /**
     * A Handler built with no Looper argument uses the Looper of the constructing thread, so
     * progressRunnable runs there.
     */
    private val handler = Handler()
    private val progressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * The tag must change together with the icon, because the click handler and onResume decide by
     * the tag alone.
     */
    private fun showPausedState() {
        btn_audio_action.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        btn_audio_action.tag = R.drawable.ic_play_arrow_black_24dp
        sb_audio_progress.progress = 0
    }

    // A file that cannot be loaded frees the player and says so, so the next tap tries again.
    private fun dropPlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
        showPausedState()
        Toast.makeText(this, getString(R.string.audio_file_error), Toast.LENGTH_LONG).show()
    }

    // Syncs the seek bar with the playback position and reschedules itself every 500 ms
    private fun updateProgress() {
        // With no player the bar stays at 0. Both onCreate and onResume call this, and onDestroy
        // removes pending runs.
        sb_audio_progress.progress = mediaPlayer?.currentPosition ?: 0;
        handler.postDelayed(progressRunnable, 500);
    }

    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.engati_play_audio_activity)
        setSupportActionBar(audio_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val url = intent.getStringExtra("url")

        tv_audio_name.text = audioName(this, url)

        // GMT keeps the millisecond count from shifting by the local offset, so 83000 ms formats
        // as 00:01:23.
        val formatter = SimpleDateFormat("HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("GMT")

        sb_audio_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Only drags seek; progress set by updateProgress arrives with fromUser false and
                // does not seek.
                if (fromUser) {
                    mediaPlayer?.seekTo(progress)
                }

                mediaPlayer?.let {
                    // The bar's max is the duration, so reaching it means the end of the track.
                    if (progress == it.duration) {
                        showPausedState()
                        tv_audio_time.text = "00:00:00 / " + formatter.format(mediaPlayer?.duration?.let { Date(it.toLong()) })
                    }
                }

                mediaPlayer?.let { mplayer ->
                    val totalDuration = mplayer.duration
                    tv_audio_time.text = formatter.format(Date(progress.toLong())) + " / " +
                            formatter.format(Date(totalDuration.toLong()))
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        btn_audio_action.setOnClickListener {
            // A button that has never been tagged counts as showing play.
            val tag = it.tag ?: R.drawable.ic_play_arrow_black_24dp

            if (tag == R.drawable.ic_play_arrow_black_24dp) {
                if (url.isNotEmpty()) {
                    try {
                        // Only the first tap builds a player; after a pause the existing player is
                        // resumed with start().
                        if (mediaPlayer == null) {
                            val mPlayer = MediaPlayer();
                            mediaPlayer = mPlayer
                            mPlayer.setOnPreparedListener { mp ->
                                if (mp != null && mp == mediaPlayer) {
                                    Log.e("Audio", "Prepared")
                                    // The max is the duration in milliseconds, so bar progress,
                                    // currentPosition and seekTo all share one unit.
                                    sb_audio_progress.max = mp.duration
                                    mp.start();
                                    pb_audio_progress.hideView()
                                }
                            }
                            mPlayer.setOnCompletionListener { showPausedState() }
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // then call the completion listener.
                            mPlayer.setOnErrorListener { _, _, _ ->
                                dropPlayer()
                                true
                            }
                            mPlayer.setDataSource(url);
                            // prepareAsync() loads off the UI thread; the prepared listener starts
                            // playback.
                            mPlayer.prepareAsync();
                            Log.e("Audio", "Performing prepare()")
                        } else {
                            mediaPlayer?.start();
                        }
                        // The pause icon is shown at once, before preparation ends; the progress
                        // spinner is hidden only when prepared.
                        btn_audio_action.setImageResource(R.drawable.ic_pause_black_24dp)
                        btn_audio_action.tag = R.drawable.ic_pause_black_24dp
                    } catch (e: IOException) {
                        Log.e("Audio", "prepare() IO error ${e}")
                        e.printStackTrace()
                        dropPlayer()
                    } catch (e: IllegalStateException) {
                        Log.e("Audio", "prepare() Illegal State error ${e}")
                    }
                } else {
                    // An empty URL shows the same error without creating a player.
                    Toast.makeText(this@PlayAudioActivity, getString(R.string.audio_file_error), Toast.LENGTH_LONG).show()
                }
            } else if (tag == R.drawable.ic_pause_black_24dp) {
                // Pausing keeps the player and its position, so the next play tap resumes where it
                // stopped.
                mediaPlayer?.pause();
                btn_audio_action.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                btn_audio_action.tag = R.drawable.ic_play_arrow_black_24dp
            }
        }

        updateProgress()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only when the button shows pause, that is when the user had not paused.
        if (btn_audio_action.tag == R.drawable.ic_pause_black_24dp)
            mediaPlayer?.start()
        updateProgress()
    }

    override fun onPause() {
        super.onPause()
        // The button tag is left as pause here, so onResume can restart playback.
        mediaPlayer?.pause()
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending progress run is removed as well, so the polling loop stops with the player.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        handler.removeCallbacks(progressRunnable)

        finish()
    }

    companion object {
        // Index 6 is the seventh path segment. A null URL, or one with fewer segments, falls back
        // to the placeholder name. The chat's audio bubble shows the same name.
        fun audioName(context: Context?, url: String?) =
            url?.split("/")?.getOrNull(6) ?: context?.getString(R.string.audio_no_name)
    }
}
