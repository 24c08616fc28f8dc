// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves here: answers the profile
// of the local QQ account that the session's token belongs to.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Map<String, Object> m = new HashMap<>();
        m.put("ret", 0);
        m.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
        // No avatar host stands in for QQ's, so the account has no picture.
        m.put("figureurl_qq_1", "");
        final JSONObject profile = new JSONObject(m);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(profile);
            }
        });
    }
}
