/*
 * Covers media bubbles. The bot answers a typed request with an image, video or audio message, and
 * media() returns the chat and that message's row. Tapping a video or audio row starts
 * PlayVideoActivity or PlayAudioActivity with a url extra. The audio player is built separately:
 * sea() registers a 75-second file with ShadowMediaPlayer, and playSea starts it. Tests then check
 * play, pause, seek, completion and resume.
 */
package com.en.botsdk

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.bot
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.rows
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.PlayVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Image, video and audio messages and their players. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {

    /**
     * Waits until the last message has the requested type, then takes the last row view that rows
     * returns.
     */
    private fun media(request: String, type: String): Pair<ChatActivity, View> {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, request)
        await(type) { messages(chat).last().messageType == type }
        return chat to rows(chat).last()
    }

    @Test
    fun anImageMessageLoadsItsPicture() {
        val (chat, row) = media("image of a lake", "image")
        // Media urls are built on the server's base url.
        assertEquals(server.baseUrl() + "/media/image/lake.png", messages(chat).last().imageMessage.url)
        val image = row.findViewById<ImageView>(R.id.bot_rsp_image_imageview)
        // The picture loads asynchronously, so the drawable is polled.
        await("picture") { image.drawable != null }
    }

    @Test
    fun aVideoTapPlaysItInThePlayer() {
        val (chat, row) = media("video of a lake", "video")
        row.findViewById<View>(R.id.bot_rsp_video_imageview).performClick()
        val started = shadowOf(chat).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, started.component!!.className)
        // The video player receives the message's url as its "url" extra.
        assertEquals(server.baseUrl() + "/media/video/lake.mp4", started.getStringExtra("url"))
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, started).setup().get()
        val video = player.findViewById<VideoView>(R.id.videoview)
        // The VideoView is given exactly that url.
        assertEquals(started.getStringExtra("url"), shadowOf(video).videoURIString)
        // Firing onPrepared hides the progress bar and starts playback.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals(View.GONE, player.findViewById<View>(R.id.progressbar).visibility)
        assertTrue(video.isPlaying)
        // Navigating up finishes the player.
        player.onSupportNavigateUp()
        assertTrue(player.isFinishing)
    }

    @Test
    fun anAudioMessageShowsItsNameAndOpensThePlayer() {
        val (chat, row) = media("audio of the sea", "audio")
        // For this url under /media/audio/files/ the bubble shows the file name, sea.mp3. The
        // shorter url in the last test shows the placeholder instead.
        assertEquals("sea.mp3", row.findViewById<TextView>(R.id.audio_name).text.toString())
        row.findViewById<View>(R.id.audio_action_button).performClick()
        val started = shadowOf(chat).nextStartedActivity
        assertEquals(PlayAudioActivity::class.java.name, started.component!!.className)
        assertEquals(server.baseUrl() + "/media/audio/files/sea.mp3", started.getStringExtra("url"))
    }

    /** The audio player on the sea, 75 s long; its button after the first tap, and the player. */
    private fun playSea(controller: ActivityController<PlayAudioActivity>): Pair<ImageButton, MediaPlayer> {
        val player = controller.setup().get()
        assertEquals("sea.mp3", player.findViewById<TextView>(R.id.tv_audio_name).text.toString())
        val button = player.findViewById<ImageButton>(R.id.btn_audio_action)
        button.performClick()
        // mediaPlayer is private, and reflection gives the same instance the activity drives.
        val mediaPlayer = PlayAudioActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) as MediaPlayer
        // Loading runs off the UI thread: the player is still preparing when the tap returns.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(mediaPlayer).state)
        // Running the main looper delivers the prepared state, after which the progress bar is
        // hidden.
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, player.findViewById<View>(R.id.pb_audio_progress).visibility)
        return button to mediaPlayer
    }

    private fun sea(): ActivityController<PlayAudioActivity> {
        val url = server.baseUrl() + "/media/audio/files/sea.mp3"
        // MediaInfo(75000, 0) gives this url a 75000 ms duration and no preparation delay in
        // ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(75000, 0))
        // The controller is built but not set up, so callers can run lifecycle steps themselves.
        return Robolectric.buildActivity(PlayAudioActivity::class.java, Intent().putExtra("url", url))
    }

    @Test
    fun theAudioPlayerPlaysPausesSeeksAndShowsTheTime() {
        val controller = sea()
        val player = controller.get()
        val (button, mediaPlayer) = playSea(controller)
        assertTrue(mediaPlayer.isPlaying)
        // The button's tag records its drawable: pause while playing, play when stopped.
        assertEquals(R.drawable.ic_pause_black_24dp, button.tag)
        val seekBar = player.findViewById<SeekBar>(R.id.sb_audio_progress)
        // The seek bar's max equals the duration in milliseconds.
        assertEquals(75000, seekBar.max)
        // A user seek to 30000 ms moves the player there. 75000 ms is 1 min 15 s, so the label
        // reads 00:00:30 / 00:01:15 in hh:mm:ss.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 30000, true)
        ShadowLooper.idleMainLooper()
        assertEquals(30000, mediaPlayer.currentPosition)
        assertEquals("00:00:30 / 00:01:15", player.findViewById<TextView>(R.id.tv_audio_time).text.toString())
        button.performClick()
        assertTrue(!mediaPlayer.isPlaying)
        assertEquals(R.drawable.ic_play_arrow_black_24dp, button.tag)
        // Paused by the user, it stays paused when the screen comes back.
        controller.pause().stop().restart().resume()
        assertTrue(!mediaPlayer.isPlaying)
    }

    @Test
    fun theEndShowsPlayAndOneTapPlaysAgain() {
        val (button, mediaPlayer) = playSea(sea())
        // At the end position, the completion listener resets the button to play, and one tap
        // plays again.
        shadowOf(mediaPlayer).setCurrentPosition(75000)
        shadowOf(mediaPlayer).invokeCompletionListener()
        assertEquals(R.drawable.ic_play_arrow_black_24dp, button.tag)
        button.performClick()
        assertTrue(mediaPlayer.isPlaying)
    }

    @Test
    fun aShortAudioUrlShowsThePlaceholderNameInTheBubbleAndThePlayer() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val url = server.baseUrl() + "/media/audio/chime.mp3"
        // This audio message is pushed by the server directly, with a url right under
        // /media/audio/.
        server.sendBotMessage(bot("audio", "data" to mapOf("audio_url" to url)), "a1")
        await("audio") { messages(chat).last().messageType == "audio" }
        val row = rows(chat).last()
        // The bubble shows the placeholder "Audio". The url reaches the player unchanged, and the
        // player shows the same name.
        assertEquals("Audio", row.findViewById<TextView>(R.id.audio_name).text.toString())
        row.findViewById<View>(R.id.audio_action_button).performClick()
        val started = shadowOf(chat).nextStartedActivity
        assertEquals(url, started.getStringExtra("url"))
        val player = Robolectric.buildActivity(PlayAudioActivity::class.java, started).setup().get()
        assertEquals("Audio", player.findViewById<TextView>(R.id.tv_audio_name).text.toString())
    }
}
