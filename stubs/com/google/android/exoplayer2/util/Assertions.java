/** Stand-in for ExoPlayer's assertions. */
package com.google.android.exoplayer2.util;

public final class Assertions {
    /** Throws IllegalStateException when expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
