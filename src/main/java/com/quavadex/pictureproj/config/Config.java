/*
 * Builds every request URL as a static string from SERVER_URL plus a path and query. Text
 * parameters pass through enc, which URL-encodes them as UTF-8; int parameters are appended as
 * plain digits, which need no encoding. WeChat OAuth URLs use WX_API_URL, which includes the app
 * id and secret where needed.
 */
package com.quavadex.pictureproj.config;

import com.quavadex.pictureproj.utils.AppUtils;
import com.quavadex.pictureproj.vo.QQUserInfo;
import com.quavadex.pictureproj.vo.WXUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server addresses and the URL builders for every request. Values are URL-encoded (UTF-8).
 */
public class Config {
    /**
     * Read once, when the class loads: the system property if set, otherwise the local default.
     */
    public static String SERVER_URL = System.getProperty("pictureproj.server", "http://127.0.0.1:8090/");
    /**
     * Computed at class load from the initial SERVER_URL, so assigning SERVER_URL later changes
     * the other builders but not this one.
     */
    public static String WX_API_URL = SERVER_URL + "wx/";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String weChat_scope = "snsapi_userinfo";
    public static final String weChat_state = "pictureproj_wx_login";
    /**
     * Joins the template values; one character, safe in a regex.
     */
    public static final String REGEX = "~";

    /**
     * Null becomes an empty parameter instead of the text "null"; "a b&c" encodes to "a+b%26c",
     * with the space as '+' and '&' escaped so it cannot start a new parameter.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String getUpgradeUrl(String type, int versionCode) {
        return SERVER_URL + "app/upgrade?type=" + enc(type) + "&versionCode=" + versionCode;
    }

    public static String doUploadDeviceInfo(AppUtils.DeviceInfo info) {
        return SERVER_URL + "app/device?deviceID=" + enc(info.deviceID) + "&model=" + enc(info.model)
                + "&osVersion=" + enc(info.osVersion) + "&versionCode=" + info.versionCode;
    }

    public static String getShareUrl(int id) {
        return SERVER_URL + "app/share?id=" + id;
    }

    public static String getFeedBackSuggestUrl() {
        return SERVER_URL + "app/feedback";
    }

    public static String getFirstPageData(String deviceID) {
        return SERVER_URL + "home?deviceID=" + enc(deviceID);
    }

    /**
     * pageNum is sent as given; the builder does not decide whether paging starts at 0 or 1.
     */
    public static String getDataByModuleId(int moduleId, int pageNum) {
        return SERVER_URL + "home/module?moduleId=" + moduleId + "&pageNum=" + pageNum;
    }

    public static String getDouTuData() {
        return SERVER_URL + "doutu";
    }

    public static String getFightExpressionPackByModule(int module, int pageNum) {
        return SERVER_URL + "doutu/module?module=" + module + "&pageNum=" + pageNum;
    }

    public static String getFightDataByModule(int id, int pageNum) {
        return SERVER_URL + "pack/expressions?id=" + id + "&pageNum=" + pageNum;
    }

    public static String getAllHotExpressionPack() {
        return SERVER_URL + "pack/hot";
    }

    public static String getExpressionByCategory(int id, int pageNum) {
        return SERVER_URL + "pack/category?id=" + id + "&pageNum=" + pageNum;
    }

    /**
     * Shares the collection endpoint with getCollectionExpressPackUrl; only the objType value
     * differs, 2 here and 1 there.
     */
    public static String getCollectionExpressUrl(int pageNum) {
        return SERVER_URL + "user/collection?objType=2&pageNum=" + pageNum;
    }

    public static String getCollectionExpressPackUrl(int pageNum) {
        return SERVER_URL + "user/collection?objType=1&pageNum=" + pageNum;
    }

    public static String getObjectInfoUrl(int objType, int id) {
        return SERVER_URL + "user/object?objType=" + objType + "&id=" + id;
    }

    /**
     * objType, id and flag are passed through unchanged; getLikeUrl builds the same query on the
     * like path.
     */
    public static String getCollectUrl(int objType, int id, int flag) {
        return SERVER_URL + "user/collect?objType=" + objType + "&id=" + id + "&flag=" + flag;
    }

    public static String getLikeUrl(int objType, int id, int flag) {
        return SERVER_URL + "user/like?objType=" + objType + "&id=" + id + "&flag=" + flag;
    }

    public static String getHotTagUrl() {
        return SERVER_URL + "search/hot";
    }

    public static String getSearchAssociationUrl(String text) {
        return SERVER_URL + "search/suggest?word=" + enc(text);
    }

    public static String getSearchUrl(String word, int searchType, int pageNum) {
        return SERVER_URL + "search?word=" + enc(word) + "&searchType=" + searchType + "&pageNum=" + pageNum;
    }

    public static String getUploadImageUrl() {
        return SERVER_URL + "editor/upload";
    }

    /**
     * Both lists are encoded whole, so separators inside them, such as REGEX, survive as a single
     * parameter value each.
     */
    public static String getMakePictureUrl(int id, String inputIds, String values) {
        return SERVER_URL + "editor/make?id=" + id + "&inputIds=" + enc(inputIds) + "&values=" + enc(values);
    }

    /** The password goes in the POST body, not in this URL. */
    public static String phoneNumLogin(String phone) {
        return SERVER_URL + "account/login?phone=" + enc(phone);
    }

    public static String getPhoneValidate(String phone) {
        return SERVER_URL + "account/regcode?phone=" + enc(phone);
    }

    /** The password goes in the POST body, not in this URL. */
    public static String getPhoneCodeValidate(String phone, String code) {
        // The phone and the code go in the query, and both are encoded.
        return SERVER_URL + "account/register?phone=" + enc(phone) + "&code=" + enc(code);
    }

    public static String getForgetPwdSendMsgUrl(String phone, int type) {
        return SERVER_URL + "account/resetcode?phone=" + enc(phone) + "&type=" + type;
    }

    public static String getCheckPhoneCodeUrl(String phone, String code) {
        return SERVER_URL + "account/check?phone=" + enc(phone) + "&code=" + enc(code);
    }

    /** The password goes in the POST body, not in this URL. */
    public static String getUpdatePwdUrl(String phone, String code) {
        return SERVER_URL + "account/password?phone=" + enc(phone) + "&code=" + enc(code);
    }

    /**
     * The avatar sent is the figureurl_qq_1 field of the QQ profile.
     */
    public static String getQQLogin(QQUserInfo info) {
        return SERVER_URL + "account/qq?openid=" + enc(info.openid) + "&nickname=" + enc(info.nickname)
                + "&avatar=" + enc(info.figureurl_qq_1);
    }

    /**
     * Also sends the WeChat access token, encoded like the other fields.
     */
    public static String getWXLogin(WXUserInfo info) {
        return SERVER_URL + "account/wx?openid=" + enc(info.openid) + "&nickname=" + enc(info.nickname)
                + "&avatar=" + enc(info.headimgurl) + "&accessToken=" + enc(info.accessToken);
    }

    /**
     * The app id and secret are constants appended without enc; only the one-off code from the
     * WeChat callback is encoded.
     */
    public static String getWXAccessToken(String code) {
        return WX_API_URL + "sns/oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                + "&code=" + enc(code) + "&grant_type=authorization_code";
    }

    public static String getWXAccessTokenState(String accessToken, String openid) {
        return WX_API_URL + "sns/auth?access_token=" + enc(accessToken) + "&openid=" + enc(openid);
    }

    /**
     * Uses the app id but not the secret, unlike getWXAccessToken.
     */
    public static String getRefreshWXAccessToken(String refreshToken) {
        return WX_API_URL + "sns/oauth2/refresh_token?appid=" + WX_APP_ID + "&grant_type=refresh_token&refresh_token="
                + enc(refreshToken);
    }

    public static String getWXUserInfo(String accessToken, String openid) {
        return WX_API_URL + "sns/userinfo?access_token=" + enc(accessToken) + "&openid=" + enc(openid);
    }
}
