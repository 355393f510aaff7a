/*
 * Shows a full-screen player for the video whose address comes in the "url" intent extra. It uses
 * a VideoView with a MediaController. A progress bar stays visible until the media is prepared,
 * and then playback starts. The toolbar's up arrow acts like the back button.
 */
package com.en.botsdk.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.en.botsdk.R;

public class PlayVideoActivity extends AppCompatActivity {

    private VideoView videoView = null;
    private ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.engati_play_video_activity);
        progressBar = findViewById(R.id.progressbar);

        Toolbar toolbar=findViewById(R.id.videoview_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar installed the toolbar just above, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        videoView = findViewById(R.id.videoview);
        String videoUrl = getIntent().getStringExtra("url");
        Log.d("TAG ","videoUrl "+videoUrl);

        MediaController mc = new MediaController(this);
        // Uri.parse throws on a null URL, and the catch swallows that. In that case the screen
        // stays open with no video and the spinner showing.
        try {
            mc.setAnchorView(videoView);
            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.requestFocus();
        // Shown until onPrepared hides it and starts playback; if preparation never happens, it
        // stays visible.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp(){
        // Closes the player the same way as the back button and reports the up navigation as
        // handled.
        onBackPressed();
        return true;
    }
}
