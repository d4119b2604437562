package app.util;

public final class DownloadUtils extends StringUtils {

    /**
     * A download type is one-based (1 volume, 2 films, 3 objects); the switches count from 0.
     */
    public static int ordinal(int type) {
        return type - 1;
    }

    public static String build(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
