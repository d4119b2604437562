/**
 * Stand-in for Glide's RequestBuilder: z(view) decodes the model, a file:///android_asset/ Uri, with
 * BitmapFactory, applies the options' size and transformations and shows it, at once. A model it
 * can't read leaves the view empty.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder<TranscodeType> extends c2.a_2<RequestBuilder<TranscodeType>> {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Context context;
    private Object model;

    public RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.context = context;
        if (requestManager.m != null) {
            super.a(requestManager.m);
        }
    }

    public RequestBuilder<TranscodeType> v(c2.f_2 transitionOptions) {
        return this;
    }

    /** Applies the options' size and transformations to this load. */
    public RequestBuilder<TranscodeType> w_3(c2.a_2<?> requestOptions) {
        super.a(requestOptions);
        return this;
    }

    public RequestBuilder<TranscodeType> B(Uri uri) {
        return D(uri);
    }

    public RequestBuilder<TranscodeType> C(j1.a_2 model) {
        return D(model);
    }

    /** Sets what to load. */
    public RequestBuilder<TranscodeType> D(Object model) {
        this.model = model;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RequestBuilder<TranscodeType> y_4() {
        return (RequestBuilder<TranscodeType>) super.c_5();
    }

    /** Loads the model and shows it in view. */
    public void z(ImageView view) {
        Bitmap bitmap = null;
        try (InputStream in = open()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("Glide", "Load failed for " + model, e);
        }
        view.setImageDrawable(bitmap == null ? null : new BitmapDrawable(view.getResources(), applyTo(bitmap)));
    }

    private InputStream open() throws IOException {
        Uri uri = model instanceof Uri ? (Uri) model : null;
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath().startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(uri.getPath().substring(ASSET_PREFIX.length()));
        }
        throw new FileNotFoundException("not an asset: " + model);
    }
}
