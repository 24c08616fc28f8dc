package com.quavadex.pictureproj.vo;

import android.graphics.Typeface;

/**
 * A text item of a left tab or font list.
 */
public class StringText {
    public String string;
    public boolean isHighLite;
    public Typeface typeface;
}
