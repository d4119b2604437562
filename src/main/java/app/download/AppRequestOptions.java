/*
 * Subclasses c2.g_2 so that option-chaining calls return AppRequestOptions, which
 * AppRequestManager relies on when it stores default options. Most overrides pass the same
 * arguments to the base method and cast the result to this class. h instead sets the inherited
 * field w and returns this instance. clone forwards to c_5 rather than to a base clone.
 */
package app.download;

import m1.l_2;

public final class AppRequestOptions extends c2.g_2 {
    @Override
    public AppRequestOptions a(c2.a_2<?> requestOptions) {
        // AppRequestManager uses this method to turn options of another class into this class:
        // requestOptions goes to the base a and the result is cast.
        return (AppRequestOptions) super.a(requestOptions);
    }

    @Override
    public c2.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public c2.a_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public Object clone() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public c2.a_2 d(Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public c2.a_2 e(l_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    @Override
    public c2.a_2 f(t1.k_2 transformation) {
        return (AppRequestOptions) super.f(transformation);
    }

    @Override
    public c2.a_2 h() {
        w = true;
        return this;
    }

    @Override
    public c2.a_2 i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public c2.a_2 j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    public c2.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public c2.a_2 m(int width, int height) {
        // width and height are passed on unchanged, and no range check is made here.
        return (AppRequestOptions) super.m(width, height);
    }


    @Override
    public c2.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public c2.a_2 p(k1.g_2 option, Object value) {
        return (AppRequestOptions) super.p(option, value);
    }

    @Override
    public c2.a_2 q(f2.b_2 transitionFactory) {
        return (AppRequestOptions) super.q(transitionFactory);
    }

    @Override
    public c2.a_2 r() {
        return (AppRequestOptions) super.r();
    }

    @Override
    public c2.a_2 u() {
        return (AppRequestOptions) super.u();
    }
}
