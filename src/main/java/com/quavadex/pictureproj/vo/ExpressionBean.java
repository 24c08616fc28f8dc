package com.quavadex.pictureproj.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One expression. type: 0 share, 1 P图 editor, 2 template editor, 3 web page.
 */
public class ExpressionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String url;
    public int type;
    public List<ImageTagBean> tagList;
    public List<ImageInputInfoBean> imageInputList;
}
