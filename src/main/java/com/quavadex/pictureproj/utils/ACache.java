/*
 * File-backed string cache. get builds an instance over the app cache directory, put writes a
 * value to a file named after the key, and getAsString reads it back. Instances hold no data of
 * their own, so any two instances see the same files.
 */
package com.quavadex.pictureproj.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * String cache kept as one file per key in the "ACache" folder of the cache dir.
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the folder if it is missing. The result is ignored, so a failure shows up only
        // when a later read or write fails.
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            // A key that was never put, or whose file has been removed, reads as null.
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Read errors also give null, so a caller cannot tell them apart from a missing key.
            return null;
        }
    }

    public void put(String key, String value) {
        try {
            // Overwrites any earlier value for the key. The key is used directly as the file name.
            OutputStream out = new FileOutputStream(new File(cacheDir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
