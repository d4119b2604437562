/** Stand-in for ExoPlayer's MediaItem: the Uri of what to play. */
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    /** Builder: set uri, then build() makes the item. */
    public static final class Builder {
        public Uri uri;

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
