package com.quavadex.pictureproj;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavadex.pictureproj.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import com.google.gson.Gson;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.Md5Encrypt;
import com.quavadex.pictureproj.vo.UserData;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API server stand-in once and drives the app the way its host does. */
public class AppTestSupport {
    public static ApiServer server;

    /** Starts the stand-in on a free port and points Config at it (before Config is loaded). */
    public static synchronized ApiServer server() throws IOException {
        if (server == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            server = ApiServer.start(port);
            System.setProperty("pictureproj.server", "http://127.0.0.1:" + port + "/");
        }
        return server;
    }

    /** Starts the server and signs nobody in: call first in each test's setup. */
    public static ApiServer setUp() throws IOException {
        ApiServer s = server();
        MyApplication.currentUser = null;
        return s;
    }

    /** A plain GET, as a client other than the app would send it. */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
        }
    }

    /** Registers the phone number on the server (once) and makes it the app's signed-in user. */
    public static UserData signIn(String phone) throws IOException {
        String pwd = Md5Encrypt.md5("abc123");
        String json = get(Config.phoneNumLogin(phone, pwd));
        UserData data = new Gson().fromJson(json, UserData.class);
        if (data.data == null) {
            get(Config.getPhoneValidate(phone));
            json = get(Config.getPhoneCodeValidate(phone, pwd, server.smsCode(phone)));
            data = new Gson().fromJson(json, UserData.class);
        }
        MyApplication.currentUser = data.data;
        PrefMgr.getInstance(RuntimeEnvironment.getApplication()).saveString("KEY_CURRENT_USER", new Gson().toJson(data.data));
        return data;
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Launches HomeActivity and answers its permission request as a user allowing it. */
    public static ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        if (req != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            int[] granted = new int[req.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
            c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        }
        return c;
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
