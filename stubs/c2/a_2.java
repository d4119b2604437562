/**
 * Stand-in for Glide's base request options: the transformations and the size a load applies.
 * Options this stand-in has no use for (d, e, i, j, k, n, p, q, r, u) are taken and change nothing.
 */
package c2;

import android.graphics.Bitmap;

import java.util.ArrayList;

public abstract class a_2<T extends a_2<T>> implements Cloneable {
    /** Set by h() (lock). */
    public boolean w;
    protected ArrayList<t1.k_2> transformations = new ArrayList<>();
    protected int width, height;

    /** Applies other's transformations after this one's, and its size if it has one. */
    @SuppressWarnings("unchecked")
    public T a(a_2<?> other) {
        transformations.addAll(other.transformations);
        if (other.width > 0) {
            width = other.width;
            height = other.height;
        }
        return (T) this;
    }

    public a_2 b() {
        return h();
    }

    /** A copy of the same class, with its own list of transformations. */
    public a_2 c_5() {
        try {
            a_2<?> copy = (a_2<?>) super.clone();
            copy.transformations = new ArrayList<>(transformations);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public a_2 d(Class resourceClass) {
        return this;
    }

    public a_2 e(m1.l_2 strategy) {
        return this;
    }

    public a_2 f(t1.k_2 transformation) {
        return transform(transformation, true);
    }

    public a_2 h() {
        w = true;
        return this;
    }

    public a_2 i() {
        return this;
    }

    public a_2 j() {
        return this;
    }

    public a_2 k() {
        return this;
    }

    /** Scales the decoded picture to width x height before the transformations. */
    public a_2 m(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public a_2 n() {
        return this;
    }

    public a_2 p(k1.g_2 option, Object value) {
        return this;
    }

    public a_2 q(f2.b_2 transitionFactory) {
        return this;
    }

    public a_2 r() {
        return this;
    }

    public a_2 u() {
        return this;
    }

    /** Adds a transformation, run after those added before. */
    @SuppressWarnings("unchecked")
    public T transform(t1.k_2 transformation, boolean required) {
        transformations.add(transformation);
        return (T) this;
    }

    /** The picture scaled and transformed as these options say. */
    protected Bitmap applyTo(Bitmap bitmap) {
        if (width > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        for (t1.k_2 t : transformations) {
            bitmap = t.transform(bitmap);
        }
        return bitmap;
    }
}
