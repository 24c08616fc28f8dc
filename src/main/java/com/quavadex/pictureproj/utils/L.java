/*
 * Writes info-level log messages under one fixed app tag.
 */
package com.quavadex.pictureproj.utils;

import android.util.Log;

public class L {

    private static final String TAG = "pictureproj";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
