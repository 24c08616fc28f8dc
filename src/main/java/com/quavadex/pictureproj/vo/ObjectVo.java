package com.quavadex.pictureproj.vo;

/**
 * Whether the user liked / collected an object: 0 no, otherwise yes.
 */
public class ObjectVo {
    public int isPraise;
    public int isCollect;
}
