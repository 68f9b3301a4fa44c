/*
 * A caller sets this shared state before it starts MediaPlayerActivity, which reads url, title and
 * autoPlay in onCreate. The values stay until they are set again.
 */
package com.wellaren.manager;

/**
 * The media that MediaPlayerActivity plays, and whether it plays at once.
 */
public final class MediaManager {
    public String url;
    public String title;
    public boolean autoPlay;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
