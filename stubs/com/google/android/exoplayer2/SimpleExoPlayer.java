/** Stand-in for ExoPlayer's player: keeps the state it is told to be in and decodes nothing. */
package com.google.android.exoplayer2;

public final class SimpleExoPlayer implements ExoPlayer {
    public MediaItem mediaItem;
    public int repeatMode;
    public boolean prepared;
    public boolean playing;
    public boolean released;

    public SimpleExoPlayer(ExoPlayer.Builder builder) {
    }

    /** Sets the media item. */
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
    }

    /** Sets the repeat mode. */
    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    /** Prepares. */
    public void prepare() {
        prepared = true;
    }

    /** Plays. */
    public void play() {
        playing = true;
    }

    /** Stops. */
    public void stop() {
        playing = false;
        prepared = false;
    }

    /** Releases. */
    public void release() {
        playing = false;
        released = true;
    }
}
