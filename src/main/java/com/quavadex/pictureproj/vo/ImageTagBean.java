/*
 * One tag of an expression: its name and its colorValue.
 */
package com.quavadex.pictureproj.vo;

import java.io.Serializable;

public class ImageTagBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String colorValue;
}
