/** Stand-in for ExoPlayer's MediaItem: the Uri of what to play. */
package i2;

import android.net.Uri;

public final class r0_2 {
    public final Uri uri;

    private r0_2(Uri uri) {
        this.uri = uri;
    }

    /** Builder: set b, then a() makes the item. */
    public static final class a_2 {
        public Uri b;

        public r0_2 a() {
            return new r0_2(b);
        }
    }
}
