/** Stand-in for Glide's RequestManager: starts builders for one context with its default options. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class RequestManager {
    public final Glide d;
    public final Context e;
    /** Default options, applied to every builder made after they are set. */
    public c2.a_2<?> m;

    public RequestManager(Glide glide, z1.h_2 lifecycle, z1.m treeNode, Context context) {
        d = glide;
        e = context;
    }

    /** A builder for results of the given class. */
    public RequestBuilder l(Class resourceClass) {
        return new RequestBuilder<>(d, this, resourceClass, e);
    }

    /** A builder for a Bitmap. */
    public RequestBuilder m() {
        return l(Bitmap.class);
    }

    /** A builder for a Drawable. */
    public RequestBuilder n() {
        return l(Drawable.class);
    }

    /** A Drawable builder loading uri. */
    public RequestBuilder p(Uri uri) {
        return n().B(uri);
    }

    public void s(c2.g_2 defaultOptions) {
        m = defaultOptions.c_5();
    }
}
