package com.quavadex.pictureproj.vo;

/**
 * WeChat sns/userinfo reply; accessToken is set by the app.
 */
public class WXUserInfo {
    public String openid;
    public String nickname;
    public String headimgurl;
    public String errcode;
    public String errmsg;
    public String accessToken;
}
