/*
 * Holds three colour channels as signed bytes; readers mask each with 0xFF.
 */
package app.model;

public final class RgbColor {
    public final byte r, g, b;

    public RgbColor(byte r, byte g, byte b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
