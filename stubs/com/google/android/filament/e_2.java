/** Stand-in for Filament's finalizer of a native Skybox builder: plain, there is nothing native to free. */
package com.google.android.filament;

public class e_2 {
    public final long builder;

    public e_2(long builder) {
        this.builder = builder;
    }
}
