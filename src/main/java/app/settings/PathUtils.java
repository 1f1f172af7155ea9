/*
 * Static helpers for joining two strings.
 */
package app.settings;

/**
 * String joins for file paths.
 */
public class PathUtils {

    /**
     * Appends onto the caller's builder, so calls add up: a builder holding "a" returns "axy" for
     * "x" and "y" and keeps holding "axy".
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
