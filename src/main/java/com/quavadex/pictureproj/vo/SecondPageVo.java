package com.quavadex.pictureproj.vo;

import java.util.List;

/**
 * The 斗图 tab: news, hot and netFriend packs, hotUse expressions.
 */
public class SecondPageVo {
    public List<ExpressionPackBean> news;
    public List<ExpressionPackBean> hot;
    public List<ExpressionPackBean> netFriend;
    public List<ExpressionBean> hotUse;
    public int emoticonCount;
}
