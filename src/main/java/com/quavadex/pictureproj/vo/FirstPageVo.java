package com.quavadex.pictureproj.vo;

import java.util.List;

/**
 * The 首页 tab: menu and the modules recommend, hot, material and more.
 */
public class FirstPageVo {
    public List<MenuBean> menu;
    public List<ExpressionBean> recommend;
    public List<ExpressionBean> hot;
    public List<ExpressionBean> material;
    public List<ExpressionBean> more;
}
