package com.quavadex.pictureproj.vo;

/**
 * QQ get_user_info reply; openid is set by the app.
 */
public class QQUserInfo {
    public String openid;
    public String nickname;
    public String figureurl_qq_1;
}
