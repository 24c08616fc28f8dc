package com.quavadex.pictureproj.vo;

/**
 * A menu item of the 首页 tab. close, isOpenClose and defaultId belong to the local 展开/收起 item.
 */
public class MenuBean {
    public int id;
    public String name;
    public String coverUrl;
    public int haveNew;
    public boolean close;
    public boolean isOpenClose;
    public int defaultId;
}
