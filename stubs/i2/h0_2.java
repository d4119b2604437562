/** Stand-in for ExoPlayer's player: keeps the state it is told to be in and decodes nothing. */
package i2;

public final class h0_2 {
    public r0_2 mediaItem;
    public int repeatMode;
    public boolean prepared;
    public boolean playing;
    public boolean released;

    public h0_2(v_2 builder) {
    }

    /** Sets the media item. */
    public void i0(r0_2 item) {
        mediaItem = item;
    }

    /** Sets the repeat mode (1 repeats the item). */
    public void D(int mode) {
        repeatMode = mode;
    }

    /** Prepares. */
    public void b() {
        prepared = true;
    }

    /** Plays. */
    public void f() {
        playing = true;
    }

    /** Stops. */
    public void e() {
        playing = false;
        prepared = false;
    }

    /** Releases. */
    public void u0() {
        playing = false;
        released = true;
    }
}
