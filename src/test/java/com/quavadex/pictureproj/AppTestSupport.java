package com.quavadex.pictureproj;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.Md5Encrypt;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.vo.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API server stand-in once and drives the app the way its host does. */
public class AppTestSupport {
    public static ApiServer server;
    private static String url;

    /**
     * Starts the stand-in once (per Robolectric sandbox, each of which loads its own classes) on a free port and
     * points Config at it (also after a test that failed while it pointed elsewhere); signs nobody in.
     */
    public static synchronized void setUp() throws IOException {
        if (server == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            server = ApiServer.start(port);
            url = "http://127.0.0.1:" + port + "/";
        }
        System.setProperty("pictureproj.server", url);
        Config.SERVER_URL = url;
        MyApplication.currentUser = null;
    }

    /** A GET as a client other than the app would send it; with a user, as that signed-in user. */
    public static String get(String url, User... user) throws IOException {
        URLConnection c = new URL(url).openConnection();
        for (User u : user) {
            c.setRequestProperty("User-Agent", u.username);
            c.setRequestProperty("Authorization", u.token);
        }
        try (Scanner sc = new Scanner(c.getInputStream(), "UTF-8")) {
            return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
        }
    }

    /** Registers the phone number on the server (once) and makes it the app's signed-in user. */
    public static UserData signIn(String phone) throws IOException {
        String pwd = Md5Encrypt.md5("abc123");
        String json = get(Config.phoneNumLogin(phone) + "&password=" + pwd);
        UserData data = new Gson().fromJson(json, UserData.class);
        if (data.data == null) {
            get(Config.getPhoneValidate(phone));
            json = get(Config.getPhoneCodeValidate(phone, server.smsCode(phone)) + "&password=" + pwd);
            data = new Gson().fromJson(json, UserData.class);
        }
        MyApplication.currentUser = data.data;
        PrefMgr.getInstance(RuntimeEnvironment.getApplication()).saveString("KEY_CURRENT_USER", new Gson().toJson(data.data));
        return data;
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads); 30 s for a slow machine. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** An address where nothing listens. */
    public static String deadUrl() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /**
     * Scrolls the list to its end while the server can't be reached, until the failure's toast shows, then again
     * with the server back (moving up a little first, as a finger does at the end), until the list has grown: a
     * failed load-more must leave the list ready for the next.
     */
    public static void loadMoreAgainAfterAFailure(RecyclerView list) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        int n = list.getAdapter().getItemCount();
        String base = Config.SERVER_URL;
        Config.SERVER_URL = deadUrl();
        ShadowToast.reset();
        waitFor(() -> {
            list.scrollBy(0, 500);
            return "网络异常".equals(ShadowToast.getTextOfLatestToast());
        });
        Config.SERVER_URL = base;
        waitFor(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 500);
            return list.getAdapter().getItemCount() > n;
        });
    }

    /** Launches HomeActivity and answers its permission request as a user allowing it (dropping the request's Intent). */
    public static ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowActivity.PermissionsRequest req = shadowOf(c.get()).getLastRequestedPermission();
        if (req != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            int[] granted = new int[req.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
            c.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        }
        shadowOf(c.get()).clearNextStartedActivities();
        return c;
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || (v.isLaidOut() && v.getHeight() == 0)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first shown TextView under v with this text, or null. */
    public static TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The view with this id beside the shown text (an item's image, a section's 更多). */
    public static View beside(View v, String text, int id) {
        return ((View) find(v, text).getParent()).findViewById(id);
    }
}
