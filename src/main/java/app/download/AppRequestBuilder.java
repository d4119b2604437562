/*
 * Subclasses Glide's RequestBuilder so that chained calls come back typed as this subclass. Most
 * overrides pass the same arguments to a base method and cast the result to AppRequestBuilder.
 * That cast checks only the raw class, so it throws ClassCastException if a base method returns an
 * object of another class. AppRequestManager.l creates the instances, passing in its own Glide
 * instance, itself and its context.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import m1.l_2;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder {

    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder v(c2.f_2 transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.v(transitionOptions);
    }

    @Override
    public RequestBuilder w_3(c2.a_2 requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.w_3(requestOptions);
    }

    @Override
    public RequestBuilder B(Uri resourceUri) {
        // B does not call the base B; it sends the Uri straight to D and casts the result. C below
        // does the same with its model.
        return (AppRequestBuilder<TranscodeType>) D(resourceUri);
    }

    @Override
    public RequestBuilder C(j1.a_2 model) {
        return (AppRequestBuilder<TranscodeType>) D(model);
    }

    @Override
    public c2.a_2 a(c2.a_2 requestOptions) {
        // a does not call the base a; it routes the options through the base w_3, so a and w_3
        // give the same result.
        return (AppRequestBuilder<TranscodeType>) super.w_3(requestOptions);
    }

    @Override
    public Object clone() {
        // clone and c_5 both return the base y_4 result, so a call under either name runs the same
        // base method.
        return (AppRequestBuilder<TranscodeType>) super.y_4();
    }

    @Override
    public c2.a_2 c_5() {
        return (AppRequestBuilder<TranscodeType>) super.y_4();
    }

    @Override
    public c2.a_2 d(Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.d(resourceClass);
    }

    @Override
    public c2.a_2 e(l_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.e(strategy);
    }

    @Override
    public c2.a_2 f(t1.k_2 transformation) {
        return (AppRequestBuilder<TranscodeType>) super.f(transformation);
    }

    @Override
    public c2.a_2 h() {
        // h never calls the base method; it only sets the inherited field w to true and returns
        // this same instance.
        w = true;
        return this;
    }

    @Override
    public c2.a_2 i() {
        return (AppRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public c2.a_2 j() {
        return (AppRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public c2.a_2 k() {
        return (AppRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    public c2.a_2 m(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.m(width, height);
    }

    @Override
    public c2.a_2 n() {
        return (AppRequestBuilder<TranscodeType>) super.n();
    }

    @Override
    public c2.a_2 p(k1.g_2 option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.p(option, value);
    }

    @Override
    public c2.a_2 q(f2.b_2 transitionFactory) {
        return (AppRequestBuilder<TranscodeType>) super.q(transitionFactory);
    }

    @Override
    public c2.a_2 r() {
        return (AppRequestBuilder<TranscodeType>) super.r();
    }

    @Override
    public c2.a_2 u() {
        return (AppRequestBuilder<TranscodeType>) super.u();
    }

    @Override
    public RequestBuilder y_4() {
        return (AppRequestBuilder<TranscodeType>) super.y_4();
    }

}
