package app.image;

import android.graphics.Bitmap;

/**
 * The learn tab's detail image transformation. The code asks for no particular change, so the
 * picture is shown as decoded.
 */
public final class ImageTransform extends t1.k_2 {
    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }
}
