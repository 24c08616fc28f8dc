/*
 * Process-wide holder that runs once at start: it records itself as a static context, creates and
 * registers the WeChat API with an app id, and stores the screen size in pixels in static fields
 * shared across the app.
 */
package com.quavadex.pictureproj;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.quavadex.pictureproj.vo.User;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    public static IWXAPI weChatApi;

    /**
     * Zero until onCreate runs, so read these only after the application has started.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static User currentUser;
    public static MyApplication context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initWeiXin(this, "YOUR_WECHAT_APP_ID");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void initWeiXin(Context context, String apiID) {
        weChatApi = WXAPIFactory.createWXAPI(context, apiID, true);
        weChatApi.registerApp(apiID);
    }

}
