package com.valbefen.utils;

/**
 * Helpers for file paths.
 */
public class IOUtil {

    /**
     * The last segment of a path, after the final '/'. The whole string when it has no '/'.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * The text after the last '.' of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        String fileName = getFileName(path);
        int index = fileName.lastIndexOf('.');
        return index >= 0 ? fileName.substring(index + 1) : "";
    }
}
