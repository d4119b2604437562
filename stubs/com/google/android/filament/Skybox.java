/** Stand-in for Filament's Skybox: its builder calls hand out plain handles; it draws nothing. */
package com.google.android.filament;

public class Skybox {
    private static long handles;

    public Skybox(long nativeObject) {
    }

    /** Creates a builder. */
    public static long a() {
        return ++handles;
    }

    /** Sets the builder's environment; nothing to keep here. */
    public static void b(long builder) {
    }

    /** Builds the skybox for the engine. */
    public static long c(long builder, long engine) {
        return ++handles;
    }
}
