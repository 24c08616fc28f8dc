package com.quavadex.pictureproj.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One input of a template. type: 1 text, 2 drop-down of options, 4 image of width x height.
 * content holds the '&'-separated captions of a P图 expression.
 */
public class ImageInputInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public int type;
    public List<String> options;
    public String placeholder;
    public int maxlength;
    public int width;
    public int height;
    public String content;
}
