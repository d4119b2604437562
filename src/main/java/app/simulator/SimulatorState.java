package app.simulator;

import app.download.Quaternion;

/**
 * State shared by the simulator screen, its sensor listener and the render thread.
 */
public final class SimulatorState {
    public static boolean triggered;
    /** Set by the reset button; the next orientation reading becomes the new zero. */
    public static boolean resetRequested;
    public static final Quaternion rotation = new Quaternion();
    /** The phone's turn from its zero orientation as a quaternion, stored [z, x, y, w]. */
    public static final float[] angles = new float[4];
}
