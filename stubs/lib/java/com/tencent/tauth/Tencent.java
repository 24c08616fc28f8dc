// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves here, and for the QQ app these
// machines lack: it signs in one local account, kept for this install, and takes shares.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private final QQToken token = new QQToken();

    /** One instance, and so one session, per app id, as long as the app runs. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = INSTANCES.get(appId);
        if (t == null) {
            t = new Tencent();
            INSTANCES.put(appId, t);
        }
        return t;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("qq_account", Context.MODE_PRIVATE);
        String openid = sp.getString("openid", null);
        if (openid == null) {
            openid = newId();
            sp.edit().putString("openid", openid).apply();
        }
        Map<String, Object> m = new HashMap<>();
        m.put("ret", 0);
        m.put("openid", openid);
        m.put("access_token", newId());
        m.put("expires_in", "7776000");
        deliver(listener, new JSONObject(m), null);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** A share goes through when it carries an existing local image or a target url. */
    private void share(Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        if ((image != null && new File(image).exists()) || params.getString("targetUrl") != null) {
            deliver(listener, new JSONObject(Collections.singletonMap("ret", 0)), null);
        } else {
            deliver(listener, null, new UiError());
        }
    }

    private static void deliver(final IUiListener listener, final Object response, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) listener.onError(error);
                else listener.onComplete(response);
            }
        });
    }

    /** Answers come straight from login and the shares, since no QQ screen opens: no result comes here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
