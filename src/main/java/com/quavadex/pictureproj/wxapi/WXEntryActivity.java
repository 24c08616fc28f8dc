/*
 * Runs WeChat sign-in and sharing. The caller picks one action with the string extra
 * "WXEntryActivity"; onCreate sends the matching request through the shared
 * MyApplication.weChatApi and then hands the intent to that API, so WeChat replies reach onResp. A
 * successful login reply starts a chain of HTTP requests: check a cached token or exchange the new
 * code, refresh the token if the check fails, fetch the user profile, then call
 * Config.getWXLogin's endpoint and open HomeActivity. The token JSON is cached in PrefMgr under
 * KEY_WX_ACCESS_TOKEN and read back by several steps. The flag field set in onCreate decides
 * whether a success continues that chain or just closes the screen.
 */
package com.quavadex.pictureproj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.BitmapUtil;
import com.quavadex.pictureproj.utils.L;
import com.quavadex.pictureproj.utils.StringUtils;
import com.quavadex.pictureproj.vo.UserData;
import com.quavadex.pictureproj.vo.WXAccessToken;
import com.quavadex.pictureproj.vo.WXUserInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Accepted values of the "WXEntryActivity" extra; onCreate compares the extra against each to
     * choose an action, and onResp compares flag with the login value.
     */
    public static String WXEntryActivity_LOGIN = "WXEntryActivity_LOGIN";
    public static String WXEntryActivity_SHARE_APP_TO_SESSION = "WXEntryActivity_SHARE_APP_TO_SESSION";
    public static String WXEntryActivity_SHARE_APP_TO_TIMELINE = "WXEntryActivity_SHARE_APP_TO_TIMELINE";
    public static String WXEntryActivity_SHARE_IMAGE_TO_SESSION = "WXEntryActivity_SHARE_IMAGE_TO_SESSION";
    public static String WXEntryActivity_SHARE_IMAGE_TO_TIMELINE = "WXEntryActivity_SHARE_IMAGE_TO_TIMELINE";
    public static String WXEntryActivity_SHARE_GIF_TO_SESSION = "WXEntryActivity_SHARE_GIF_TO_SESSION";
    public static String WXEntryActivity_SHARE_GIF_TO_TIMELINE = "WXEntryActivity_SHARE_GIF_TO_TIMELINE";
    /**
     * Holds the extra read in onCreate; onResp reads it to tell a login reply from a share reply.
     */
    private String flag = "";
    /**
     * Decoded only for the two image-share actions and recycled by the share method right after
     * the thumbnail is made, so it cannot be drawn or shared again afterwards.
     */
    private Bitmap imageBmp;
    private String filePath;
    /**
     * Side length in pixels of the square thumbnail attached to each share; createScaledBitmap
     * stretches the source to 120 by 120 without keeping its aspect ratio.
     */
    int WX_THUMB_SIZE = 120;
    /**
     * Used to read and write the cached token JSON in PrefMgr.
     */
    private Gson gson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // A missing extra gives null; every branch checks for null, so that case falls through to
        // finish().
        flag = getIntent().getStringExtra("WXEntryActivity");
        if (flag != null && flag.equals(WXEntryActivity_LOGIN)) {
            loginWeixin();
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_APP_TO_SESSION)) {
            shareAPP2Session();
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_APP_TO_TIMELINE)) {
            shareAPP2Timeline();
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_IMAGE_TO_SESSION)) {
            // Image shares decode the file into imageBmp first, because the share methods read
            // that field rather than take a parameter.
            filePath = getIntent().getStringExtra("filePath");
            imageBmp = BitmapFactory.decodeFile(filePath);
            shareImage2Session();
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_IMAGE_TO_TIMELINE)) {
            filePath = getIntent().getStringExtra("filePath");
            imageBmp = BitmapFactory.decodeFile(filePath);
            shareImage2Timeline();
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_GIF_TO_SESSION)) {
            filePath = getIntent().getStringExtra("filePath");
            // GIF shares pass the File itself; the share method uses its path for the emoji object
            // and decodes it again for the thumbnail.
            File file = new File(filePath);
            shareGif2Session(file);
        } else if (flag != null && flag.equals(WXEntryActivity_SHARE_GIF_TO_TIMELINE)) {
            filePath = getIntent().getStringExtra("filePath");
            File file = new File(filePath);
            shareGif2Timeline(file);
        } else {
            finish();
        }
        // Runs for every branch, including the one that finishes, so a WeChat reply carried by the
        // starting intent is still passed to onReq or onResp.
        MyApplication.weChatApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When a new intent reaches this existing instance, setIntent keeps getIntent() current
        // and handleIntent passes any WeChat reply in it to onReq or onResp.
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.weChatApi.handleIntent(intent, this);
    }

    private void loginWeixin() {
        MyApplication.weChatApi.registerApp("YOUR_WECHAT_APP_ID");
        // The authorization request takes its scope and state from Config; its reply comes back to
        // onResp as a SendAuth.Resp whose code starts the token chain.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = Config.weChat_scope;
        //自定义信息
        req.state = Config.weChat_state;
        MyApplication.weChatApi.sendReq(req);
    }

    private void shareAPP2Session() {
        // Shares the download page link with a title, a description and a scaled app logo as
        // thumbnail to a chat; shareAPP2Timeline differs only in its description and the timeline
        // scene.
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "https://download.example/html/app-download";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "示例科技-搞事君";
        msg.description = "搞笑斗图，趣图分享尽在搞事君";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_app_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.weChatApi.sendReq(req);
    }

    /**
     * Sends imageBmp as the image and a 120 by 120 copy of it as thumbnail to a chat; it needs
     * onCreate to have decoded imageBmp first, and shareImage2Timeline differs only in its scene.
     */
    private void shareImage2Session() {
        WXImageObject imageObject = new WXImageObject(imageBmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        imageBmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.weChatApi.sendReq(req);
    }

    /**
     * Sends the GIF as an emoji object pointing at the file's absolute path, with a thumbnail
     * decoded from the same file; shareGif2Timeline differs only in its scene.
     */
    private void shareGif2Session(File file) {
        WXEmojiObject gif = new WXEmojiObject();
        gif.emojiPath = file.getAbsolutePath();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = gif;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.weChatApi.sendReq(req);
    }

    private void shareGif2Timeline(File file) {
        WXEmojiObject gif = new WXEmojiObject();
        gif.emojiPath = file.getAbsolutePath();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = gif;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.weChatApi.sendReq(req);
    }

    private void shareAPP2Timeline() {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "https://download.example/html/app-download";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "示例科技-搞事君";
        msg.description = "搞笑斗图，趣图分享尽在搞事君朋友圈";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_app_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webPage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.weChatApi.sendReq(req);
    }

    private void shareImage2Timeline() {
        WXImageObject imageObject = new WXImageObject(imageBmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(imageBmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
        imageBmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.weChatApi.sendReq(req);
    }

    /**
     * Appends System.currentTimeMillis() to the type, so "img" at millisecond 123 gives "img123",
     * and a null type gives just "123"; two calls with the same type in the same millisecond
     * return the same string.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Requests that WeChat sends to this app are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * A denied, cancelled or any other non-OK code closes the activity. Success also just closes
     * it for shares; only a login success continues into the network chain.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        L.i("=====BaseResp=======" + baseResp.errCode);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (flag.equals(WXEntryActivity_LOGIN)) {
                    // The cast to SendAuth.Resp holds only for login replies, which is why the
                    // flag is checked first.
                    String code = ((SendAuth.Resp) baseResp).code;
                    // A cached token from an earlier login is tried first, skipping the code
                    // exchange. The fresh code is exchanged only when no cached token with a
                    // non-null access_token is found.
                    WXAccessToken wxAccessToken = gson.fromJson(PrefMgr.getInstance(this).getString("KEY_WX_ACCESS_TOKEN"), WXAccessToken.class);
                    if (wxAccessToken != null && wxAccessToken.access_token != null) {
                        getWXAccessTokenState(wxAccessToken.access_token, wxAccessToken.openid);
                    } else {
                        getWXAccessToken(code);
                    }
                } else {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Exchanges the authorization code for a token at the URL built by Config.getWXAccessToken.
     */
    private void getWXAccessToken(String code) {
        Request request = new Request(Config.getWXAccessToken(code), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<WXAccessToken>() {
            @Override
            public void onSuccess(WXAccessToken entity) {
                if (entity != null) {
                    L.i("=====WXAccessToken===getWXAccessToken===" + entity.errcode);
                    // Both values passing StringUtils.isValidate is handled as an error reply: the
                    // message is shown and the chain stops. The reply is cached anyway, but
                    // without an access_token it fails the check in onResp, so the next login
                    // exchanges a code again.
                    if (StringUtils.isValidate(entity.errcode, entity.errmsg)) {
                        Toast.makeText(WXEntryActivity.this, entity.errmsg, Toast.LENGTH_SHORT).show();
                        PrefMgr.getInstance(WXEntryActivity.this).saveString("KEY_WX_ACCESS_TOKEN", gson.toJson(entity));
                    } else {
                        PrefMgr.getInstance(WXEntryActivity.this).saveString("KEY_WX_ACCESS_TOKEN", gson.toJson(entity));
                        // Caching the token before the profile request lets later logins reuse it
                        // through the state check.
                        getWXUserInfo(entity.access_token, entity.openid);
                    }

                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Checks the cached token. Only errcode "0" together with errmsg "ok" counts as valid and goes
     * straight to the profile; any other reply refreshes the token instead.
     */
    private void getWXAccessTokenState(String access_token, String openid) {
        Request request = new Request(Config.getWXAccessTokenState(access_token, openid), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<WXAccessToken>() {
            @Override
            public void onSuccess(WXAccessToken entity) {
                if (entity != null) {
                    L.i("===WXAccessToken==getWXAccessTokenState===" + entity.errcode);
                    if (StringUtils.isValidate(entity.errcode, entity.errmsg) && entity.errcode.equals("0") && entity.errmsg.equals("ok")) {
                        getWXUserInfo(access_token, openid);
                    } else {
                        // Reads refresh_token from the cached token again rather than receiving it
                        // from onResp.
                        getRefreshWXAccessToken(gson.fromJson(PrefMgr.getInstance(WXEntryActivity.this).getString("KEY_WX_ACCESS_TOKEN"), WXAccessToken.class).refresh_token);
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * An error reply shows its message and restarts authorization through loginWeixin, whose reply
     * comes back to onResp. A success uses the new token for the profile and replaces the cached
     * one.
     */
    private void getRefreshWXAccessToken(String refreshToken) {
        Request request = new Request(Config.getRefreshWXAccessToken(refreshToken), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<WXAccessToken>() {
            @Override
            public void onSuccess(WXAccessToken entity) {
                if (entity != null) {
                    L.i("===WXUserInfo===" + entity.errcode);
                    if (StringUtils.isValidate(entity.errcode, entity.errmsg)) {
                        Toast.makeText(WXEntryActivity.this, entity.errmsg, Toast.LENGTH_SHORT).show();
                        loginWeixin();
                    } else {
                        getWXUserInfo(entity.access_token, entity.openid);
                        PrefMgr.getInstance(WXEntryActivity.this).saveString("KEY_WX_ACCESS_TOKEN", gson.toJson(entity));
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * The callback copies access_token onto the profile entity, so doLoginWX receives the token
     * together with the user info.
     */
    private void getWXUserInfo(final String access_token, String openid) {
        Request request = new Request(Config.getWXUserInfo(access_token, openid), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<WXUserInfo>() {
            @Override
            public void onSuccess(WXUserInfo entity) {
                if (entity != null) {
                    L.i("===WXUserInfo===" + entity.toString());
                    // A reply that passes StringUtils.isValidate on errcode and errmsg is taken as
                    // an error; its message is shown and the chain stops with this activity still
                    // open.
                    if (StringUtils.isValidate(entity.errcode, entity.errmsg)) {
                        Toast.makeText(WXEntryActivity.this, entity.errmsg, Toast.LENGTH_SHORT).show();
                    } else {
                        entity.accessToken = access_token;
                        doLoginWX(entity);
                    }
                } else {
                    Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Success needs non-null data and response code "2000". The user data is then stored as JSON
     * under KEY_CURRENT_USER, HomeActivity starts and this activity finishes. Any other outcome
     * shows a failure toast and leaves this activity open.
     */
    private void doLoginWX(WXUserInfo wxUserInfo) {
        Request request = new Request(Config.getWXLogin(wxUserInfo), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<UserData>() {
            @Override
            public void onSuccess(UserData entity) {
                if (entity != null && entity.data != null) {
                    if (entity.code.equals("2000")) {
                        PrefMgr.getInstance(WXEntryActivity.this).saveString("KEY_CURRENT_USER", new Gson().toJson(entity.data));
                        Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(WXEntryActivity.this, "登录失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null entity adds an empty string, so the toast shows only the failure
                    // prefix.
                    Toast.makeText(WXEntryActivity.this, "登录失败" + (entity != null ? entity.msg : ""), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(WXEntryActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }


    /**
     * Reports each resume of this activity to MobclickAgent; onPause below reports the matching
     * pause.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
