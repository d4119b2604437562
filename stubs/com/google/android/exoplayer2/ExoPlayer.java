/** Stand-in for ExoPlayer's player interface: the repeat mode the app sets and the player builder. */
package com.google.android.exoplayer2;

import android.content.Context;

public interface ExoPlayer {
    /** Repeats the current item. */
    int REPEAT_MODE_ONE = 1;

    final class Builder {
        /** Set once a player was built from this builder. */
        public boolean buildCalled;

        public Builder(Context context) {
        }
    }
}
