/*
 * A bridge to the QQ SDK with no layout of its own. The intent extra "TencentCallActivity" picks
 * one task, QQ login or one of four shares, and onCreate starts it. Login runs through two chained
 * listeners: the login result sets the open id and token on the Tencent instance, then a profile
 * request feeds doLoginQQ, which logs into the app server, saves the user in preferences and opens
 * the home screen. Every share reports to one listener that deletes any file named in filePath and
 * closes the activity. onActivityResult routes SDK results to the listener matching flag, so flag
 * must be set before any result comes back.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.base.BaseUiListener;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.vo.QQUserInfo;
import com.quavadex.pictureproj.vo.UserData;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TencentCallActivity extends Activity {

    public static final String FLAG_LOGIN = "FLAG_LOGIN";
    public static final String FLAG_SHARE_APP = "FLAG_SHARE_APP";
    public static final String FLAG_SHARE_APP_QZONE = "FLAG_SHARE_APP_QZONE";
    public static final String FLAG_SHARE_IMAGE = "FLAG_SHARE_IMAGE";

    public static final String FLAG_SHARE_GIF = "FLAG_SHARE_GIF";

    /**
     * Profile request object, rebuilt each time a token becomes available.
     */
    private UserInfo qqUserInfo;
    public Tencent tencent;

    private IUiListener qqLoginListener;

    private IUiListener qqUserInfoListener;

    private IUiListener qqShareAppListener;

    private Gson gson;

    /**
     * Set only for image and GIF shares; the share listener deletes this file whether the share
     * succeeds, is cancelled or fails.
     */
    private String filePath;

    /**
     * Chosen once in onCreate and read again in onActivityResult to route the SDK result.
     */
    private String flag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The extra must hold one of the FLAG_ constants; any other value ends the activity at
        // once.
        flag = getIntent().getStringExtra("TencentCallActivity");
        if (flag.equals(FLAG_LOGIN)) {
            initQQLoginListener();
            loginQQ();
        } else if (flag.equals(FLAG_SHARE_APP)) {
            initQQShareAppListener();
            share();
        } else if (flag.equals(FLAG_SHARE_APP_QZONE)) {
            initQQShareAppListener();
            shareToQZone();
        } else if (flag.equals(FLAG_SHARE_IMAGE)) {
            filePath = getIntent().getStringExtra("filePath");
            initQQShareAppListener();
            shareImage(filePath);
        } else if (flag.equals(FLAG_SHARE_GIF)) {
            filePath = getIntent().getStringExtra("filePath");
            initQQShareAppListener();
            shareGif(filePath);
        } else {
            finish();
        }
    }

    /**
     * Builds both login listeners: qqLoginListener runs first and stores the session on tencent,
     * and qqUserInfoListener then relies on that session for the open id. Both exist before
     * loginQQ runs, so either branch there has its listener ready.
     */
    private void initQQLoginListener() {
        qqLoginListener = new IUiListener() {

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onComplete(Object response) {
                if (null != response) {
                    try {
                        // Any cast failure or missing key falls to the catch and shows the failure
                        // toast.
                        JSONObject jo = (JSONObject) response;
                        // Only ret 0 continues to the profile request; any other value shows the
                        // failure toast.
                        int ret = jo.getInt("ret");
                        if (ret == 0) {
                            String openID = jo.getString("openid");
                            String accessToken = jo.getString("access_token");
                            String expires = jo.getString("expires_in");
                            // The open id and token go into the Tencent instance first, so that
                            // getQQToken on the next lines carries them into the profile request.
                            tencent.setOpenId(openID);
                            tencent.setAccessToken(accessToken, expires);
                            qqUserInfo = new UserInfo(TencentCallActivity.this, tencent.getQQToken());
                            qqUserInfo.getUserInfo(qqUserInfoListener);
                        } else {
                            Toast.makeText(TencentCallActivity.this, "QQ授权失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(TencentCallActivity.this, "QQ授权失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onCancel() {
                Toast.makeText(TencentCallActivity.this, "QQ授权失败", Toast.LENGTH_SHORT).show();
            }
        };

        qqUserInfoListener = new IUiListener() {

            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onComplete(Object response) {

                if (null != response) {
                    try {
                        JSONObject jo = (JSONObject) response;

                        // Gson maps the profile JSON onto QQUserInfo; the open id is then taken
                        // from the session stored during login, overriding whatever the mapping
                        // gave.
                        QQUserInfo qqUserInfo = gson.fromJson(jo.toString(), QQUserInfo.class);
                        qqUserInfo.openid = tencent.getOpenId();
                        doLoginQQ(qqUserInfo);

                    } catch (Exception e) {
                        Toast.makeText(TencentCallActivity.this,
                                "QQ授权失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(TencentCallActivity.this, "QQ授权失败", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * One listener serves all four share kinds. Success, cancel and error each delete the shared
     * file if filePath is non-empty and the file exists, then finish the activity, so the file
     * never outlives the share; only success shows a toast.
     */
    private void initQQShareAppListener() {
        qqShareAppListener = new BaseUiListener() {
            @Override
            public void onComplete(Object o) {
                super.onComplete(o);
                Toast.makeText(TencentCallActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                if (filePath != null && filePath.length() > 0) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (filePath != null && filePath.length() > 0) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }

            @Override
            public void onError(UiError e) {
                super.onError(e);
                if (filePath != null && filePath.length() > 0) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
            }
        };
    }

    private void loginQQ() {
        // Login starts only when there is no valid session. A valid session goes straight on to the
        // profile request, as a finished login does.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", qqLoginListener);
        } else {
            qqUserInfo = new UserInfo(this, tencent.getQQToken());
            qqUserInfo.getUserInfo(qqUserInfoListener);
        }

    }

    /**
     * Sends the QQ profile to the app server as a GET built by Config.getQQLogin. A reply counts
     * as success only with non-null data and code "2000"; the data is then stored as JSON under
     * KEY_CURRENT_USER and the home screen replaces this activity. Any other reply shows the
     * server's msg, a network failure shows a generic toast, and in both cases the activity stays
     * open.
     */
    private void doLoginQQ(QQUserInfo postInfo) {
        Request request = new Request(Config.getQQLogin(postInfo), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<UserData>() {

            @Override
            public void onSuccess(UserData entity) {
                if (entity != null && entity.data != null && entity.code.equals("2000")) {
                    // Serialize the user data and save it in prefs
                    PrefMgr.getInstance(TencentCallActivity.this).saveString("KEY_CURRENT_USER",
                            new Gson().toJson(entity.data));
                    Intent intent = new Intent(TencentCallActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(TencentCallActivity.this, "登录失败" + (entity != null ? entity.msg : ""),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException error) {
                Toast.makeText(TencentCallActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }


    /**
     * Share app link via QQ
     */
    public void share() {
        // The Bundle keys are the QQ SDK's share parameters; the title, summary, link and logo are
        // fixed strings.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "示例科技-搞事君");
        params.putString("summary",
                "搞笑斗图，趣图分享尽在搞事君");
        params.putString("targetUrl",
                "https://app.example/html/app-download");
        params.putString("imageUrl",
                "http://static.app.example/images/logo%20120_120.png");
        tencent.shareToQQ(this, params, qqShareAppListener);
    }

    /**
     * Share image to the QQ
     */
    public void shareImage(String filePath) {
        // The local file path goes under imageLocalUrl, and the listener deletes that file once
        // the share ends.
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", "搞事君");
        params.putInt("cflag", 2);
        tencent.shareToQQ(this, params, qqShareAppListener);
    }

    /**
     * share gif to the QQ
     */
    public void shareGif(String filePath) {
        // Builds the same Bundle as shareImage; the two differ only in the flag that routes here.
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", "搞事君");
        params.putInt("cflag", 2);
        tencent.shareToQQ(this, params, qqShareAppListener);
    }

    /**
     * Share app link via QQ zone
     */
    private void shareToQZone() {

        Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", "示例科技-搞事君");
        params.putString("summary",
                "搞笑斗图，趣图分享尽在搞事君");
        params.putString("targetUrl",
                "https://app.example/html/app-download");
        // For QZone the image goes in as a string list under imageUrl, unlike the single string
        // that share uses.
        ArrayList<String> imgList = new ArrayList<>();
        imgList.add("http://static.app.example/images/logo%20120_120.png");
        params.putStringArrayList("imageUrl",
                imgList);
        tencent.shareToQzone(this, params, qqShareAppListener);
    }


    /**
     * Results from the QQ app come back here and are handed to the listener for the current flag;
     * without this call neither listener would be told the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flag.equals(FLAG_LOGIN)) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqLoginListener);
        } else if (flag.equals(FLAG_SHARE_APP)
                || flag.equals(FLAG_SHARE_APP_QZONE)
                || flag.equals(FLAG_SHARE_IMAGE)
                || flag.equals(FLAG_SHARE_GIF)) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqShareAppListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent is told of each resume and pause, so its session timing follows this
        // activity's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
