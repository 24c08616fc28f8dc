package com.quavadex.pictureproj.vo;

/**
 * WeChat oauth2 reply; errcode and errmsg are set only on errors and by sns/auth.
 */
public class WXAccessToken {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String errcode;
    public String errmsg;
}
