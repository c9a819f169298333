/*
 * Feeds the ExoMediaPlayerActivity layout from the application's shared MediaManager instead of
 * the intent, so the caller must set the media before starting this screen.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

/**
 * Plays the media manager's media and shows its title; audio plays on a black picture.
 */
public class MediaPlayerActivity extends ExoMediaPlayerActivity {

    private MediaManager media() {
        return ((ApplicationContext) getApplication()).mediaManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has built videoView; for audio the view is painted black,
        // since there is no picture.
        if (!media().isVideo()) {
            videoView.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    protected String getMediaUrl() {
        return media().getUrl();
    }

    @Override
    protected String getMediaTitle() {
        return media().getTitle();
    }
}
