/** Stand-in for ExoPlayer's assertions. */
package h4;

public final class a_2 {
    /** Throws IllegalStateException when expression is false. */
    public static void g(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
