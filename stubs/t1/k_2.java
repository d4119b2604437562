/** Stand-in for Glide's bitmap transformation: turns a decoded picture into the one shown. */
package t1;

import android.graphics.Bitmap;

public abstract class k_2 {
    public abstract Bitmap transform(Bitmap source);
}
