/** Stand-in for Glide's entry point: hands out request managers that load pictures synchronously. */
package com.bumptech.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class Glide {
    private static final Glide GLIDE = new Glide();
    private static final Retriever RETRIEVER = new Retriever();

    private Glide() {
    }

    public static Retriever c(Context context) {
        return RETRIEVER;
    }

    /** A request manager for the fragment's context. */
    public static RequestManager e(Fragment fragment) {
        return RETRIEVER.b(fragment.getContext());
    }

    /** Makes request managers for a context. */
    public static final class Retriever {
        public RequestManager b(Context context) {
            return new RequestManager(GLIDE, null, null, context);
        }

        public RequestManager c(Context context) {
            return b(context);
        }
    }
}
