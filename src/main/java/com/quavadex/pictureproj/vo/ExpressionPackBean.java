/*
 * One expression pack with its cover URL, banner, category name and browseNum.
 */
package com.quavadex.pictureproj.vo;

import java.io.Serializable;

public class ExpressionPackBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String coverUrl;
    public String banner;
    public String categoryName;
    public int browseNum;
}
