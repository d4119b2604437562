package app.util;

public final class DownloadUtils {

    /**
     * A download type is one-based (1 volume, 2 films, 3 objects); the switches count from 0.
     */
    public static int ordinal(int type) {
        return type - 1;
    }
}
