/**
 * Stand-in for Filament's camera Manipulator in orbit mode: a drag turns the eye around the point
 * (0, 0, -4) where the viewer puts its models, at distance 4. Builder calls hand out plain handles.
 */
package com.google.android.filament.utils;

public class Manipulator {
    private static long handles;

    private double angle;
    private int lastX;

    public Manipulator(long nativeObject) {
    }

    /** Creates a builder. */
    public static long a() {
        return ++handles;
    }

    /** Builds a manipulator of the zero-based mode (0 orbit) from the builder. */
    public static long c(long builder, int mode) {
        return ++handles;
    }

    /** Sets two angles of the builder; they have no effect here. */
    public static void d(long builder, float first, float second) {
    }

    /** Sets an option of the builder; it has no effect here. */
    public static void f(long builder) {
    }

    public void grabBegin(int x, int y) {
        lastX = x;
    }

    public void grabUpdate(int x, int y) {
        angle += (x - lastX) * 0.01;
        lastX = x;
    }

    /** Fills the eye position, the target and the up vector. */
    public void getLookAt(double[] eye, double[] target, double[] upward) {
        eye[0] = 4 * Math.sin(angle);
        eye[1] = 0;
        eye[2] = -4 + 4 * Math.cos(angle);
        target[0] = 0;
        target[1] = 0;
        target[2] = -4;
        upward[0] = 0;
        upward[1] = 1;
        upward[2] = 0;
    }
}
