/*
 * Builds a full-screen player in code: a black FrameLayout holding a VideoView with a
 * MediaController, and a translucent title bar pinned to the top. It then starts playback of the
 * URL. The source and title come from two overridable getters, so a subclass can feed the same
 * layout from elsewhere; by default the title is the URL itself.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the video of its "URL" extra, with media controls and the title over it.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity {
    /**
     * Protected so a subclass can adjust the view after super.onCreate has built it.
     */
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read through the getters, which a subclass may override, before any view exists.
        String url = getMediaUrl();
        String title = getMediaTitle();
        setTitle(title);
        FrameLayout layout = new FrameLayout(this);
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        // 0x80000000 is half-transparent black in ARGB, so the video shows through behind the
        // title text.
        titleView.setBackgroundColor(0x80000000);
        titleView.setPadding(16, 16, 16, 16);
        layout.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    protected String getMediaUrl() {
        return getIntent().getStringExtra("URL");
    }

    protected String getMediaTitle() {
        return getMediaUrl();
    }
}
