/** Stand-in for ExoPlayer's player builder. */
package i2;

import android.content.Context;

public final class v_2 {
    /** Set once a player was built from this builder. */
    public boolean t;

    public v_2(Context context) {
    }
}
