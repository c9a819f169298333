/*
 * One mutable media slot on the application object: a caller sets the media and the video flag,
 * then MediaPlayerActivity reads them in onCreate. A later setMedia replaces the item, and video
 * stays false unless setVideo(true) is called.
 */
package com.wellaren.manager;

/**
 * The media that MediaPlayerActivity plays next.
 */
public final class MediaManager {
    private String url;
    private String title;
    private boolean video;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVideo() {
        return video;
    }
}
