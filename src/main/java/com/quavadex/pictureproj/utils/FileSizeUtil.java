/*
 * Measures and deletes file trees recursively. getSize adds up file lengths through all
 * subfolders, and the formatter picks the largest unit that keeps the number at or above 1.
 */
package com.quavadex.pictureproj.utils;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * Size of a file or of everything in a folder, as "0B", "512B", "1.50KB", "2.00MB" or "1.00GB".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = getSize(new File(filePath));
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or an unreadable path, so that path's own length
        // is used. A missing path counts as 0 bytes.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }

    public static void RecursionDeleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                RecursionDeleteFile(f);
            }
        }
        // Children are deleted first because a folder can only be deleted once it is empty. Delete
        // failures are ignored.
        file.delete();
    }
}
