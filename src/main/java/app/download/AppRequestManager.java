/*
 * Subclasses Glide's RequestManager so that the builders it creates are AppRequestBuilder
 * instances and its stored default options are AppRequestOptions. l is the builder factory. The
 * other builder methods call the base method and cast the result to AppRequestBuilder.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import z1.m;

public final class AppRequestManager extends RequestManager{

    public AppRequestManager(Glide glide, z1.h_2 lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder l(Class resourceClass) {
        // The inherited fields d and e fill the Glide and context slots of the new builder's
        // constructor.
        return new AppRequestBuilder<>(d, this, resourceClass, e);
    }

    @Override
    public RequestBuilder m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public RequestBuilder n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public RequestBuilder p(Uri uri) {
        return (AppRequestBuilder) super.p(uri);
    }

    @Override
    public void s(c2.g_2 defaultOptions) {
        // Options of any other class are first passed through AppRequestOptions.a on a fresh
        // instance, so the stored value is an AppRequestOptions.
        if (!(defaultOptions instanceof AppRequestOptions)) {
            defaultOptions = new AppRequestOptions().a(defaultOptions);
        }
        // m is written under the manager's lock, and it holds the result of c_5 and then b, not
        // the object that was passed in.
        synchronized (this) {
            m = defaultOptions.c_5().b();
        }
    }
}
