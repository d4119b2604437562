/** Stand-in for Filament's class whose static field is read before its native library loads. */
package com.google.android.filament;

public class b_2 {
    public static int a;
}
