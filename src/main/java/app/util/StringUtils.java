package app.util;

/**
 * The one string join that the app's helpers share.
 */
public class StringUtils {
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) builder.append(part);
        return builder.toString();
    }
}
