/*
 * Robolectric tests of the account flows: phone login, registration with an SMS code, the
 * three-step password reset, QQ and WeChat sign-in, logout, the me tab and the collection screen.
 * Each test starts from setUp, which points Config at the local API server and clears the
 * in-memory user. It then drives real activities and dialogs by clicking views, using waitFor to
 * idle the main looper until replies from network threads have taken effect. Results are read from
 * the user saved in PrefMgr, toasts, the next started activity and direct GETs to the server. The
 * server is started only once per sandbox, so each test uses its own phone number built on P.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavadex.pictureproj.activity.CollectionActivity;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.activity.LoginActivity;
import com.quavadex.pictureproj.activity.SettingActivity;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.Md5Encrypt;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ExpressionPackBeanData;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * P is an eight-digit prefix, and adding three digits gives an eleven-digit phone such as P +
     * "102"; the ten-digit number in the bad-phone test is rejected.
     */
    private static final String P = "13800050", HOME = HomeActivity.class.getName();

    @Before
    public void before() throws Exception {
        // Runs before every test, so a test that moved Config.SERVER_URL elsewhere and failed does
        // not affect the next one.
        setUp();
    }

    private static PrefMgr prefs() {
        return PrefMgr.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Decodes the JSON the app stored under KEY_CURRENT_USER, the same form signIn writes.
     */
    private static User saved() {
        return new Gson().fromJson(prefs().getString("KEY_CURRENT_USER"), User.class);
    }

    /** Registers the phone (password abc123) and signs out again. */
    private static void register(String phone) throws Exception {
        // signIn registers the phone on the server if its login fails and then stores the user.
        // Clearing the static user and the saved preference afterwards leaves the account on the
        // server with the app signed out.
        signIn(phone);
        MyApplication.currentUser = null;
        prefs().remove("KEY_CURRENT_USER");
    }

    /**
     * Robolectric's most recently shown dialog. Login, registration and reset steps each appear as
     * a dialog, so the helpers below act on whichever step is current.
     */
    private static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    private static void type(int id, String s) {
        ((TextView) dlg().findViewById(id)).setText(s);
    }

    private static void tap(int id) {
        dlg().findViewById(id).performClick();
    }

    /** Taps and waits for the next dialog to show. */
    private static void next(int id) throws Exception {
        // The current dialog is captured before the click, so the wait ends only once a different
        // dialog has been shown.
        Dialog d = dlg();
        tap(id);
        waitFor(() -> dlg() != d);
    }

    private static String text(int id) {
        return ((TextView) dlg().findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Takes the next intent the activity started off its queue, so each call consumes one;
        // returns null when there is none.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static <T extends Activity> T open(Class<T> c, Activity from) {
        // Builds the target activity from the next intent that from started, which also removes
        // that intent from from's queue.
        return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Empties the server's access log, so that noPasswordInUrls sees the app's requests alone. */
    private static LoginActivity login() {
        // Cleared under the server's lock, the same lock the tests take to read the log.
        synchronized (server) {
            server.accessLog.clear();
        }
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    /**
     * Opens the login screen and taps one sign-in button, which shows that method's dialog or
     * starts its activity.
     */
    private static LoginActivity login(int button) {
        LoginActivity a = login();
        a.findViewById(button).performClick();
        return a;
    }

    private static void noPasswordInUrls() {
        synchronized (server) {
            // Asserts each URL separately, so a failure names the request that carried the
            // password.
            for (String url : server.accessLog) assertFalse(url, url.contains("password="));
        }
    }

    /**
     * Taps the third bottom tab and waits until the me fragment's user-name view can be found.
     */
    private static HomeActivity meTab(ActivityController<HomeActivity> c) throws Exception {
        HomeActivity h = c.get();
        h.findViewById(R.id.main_bottom_third).performClick();
        waitFor(() -> h.findViewById(R.id.fragment_me_user_name) != null);
        return h;
    }

    /**
     * Deleting needs edit mode. The right button makes each item's dot show, a tap on the item's
     * image removes it, and the item's text vanishing confirms the list was updated.
     */
    private static void delete(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, name) != null);
        a.findViewById(R.id.activity_collection_right_btn).performClick();
        waitFor(() -> beside(root, name, R.id.item_image_imageView_dot).isShown());
        beside(root, name, R.id.item_image_imageView).performClick();
        waitFor(() -> find(root, name) == null);
    }

    /**
     * A successful authorization response carrying the given code, in the form the WeChat SDK
     * passes to onResp; errCode 0 means success.
     */
    private static SendAuth.Resp auth(String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        r.errCode = 0;
        return r;
    }

    @Test
    public void collectionShowsAndDeletesCollectedExpressionsAndPacks() throws Exception {
        // As this user, collects expression 101 (first argument 2) and pack 2 (first argument 1)
        // directly on the server, so the screen starts with one of each.
        User u = signIn(P + "100").data;
        get(Config.getCollectUrl(2, 101, 1), u);
        get(Config.getCollectUrl(1, 2, 1), u);
        HomeActivity h = meTab(startHome());
        h.findViewById(R.id.fragment_me_my_collection_layout).performClick();
        CollectionActivity c = open(CollectionActivity.class, h);
        delete(c, "熊猫头微笑");
        // Once deleted on screen, the server must report no collected expressions.
        assertTrue(get(Config.getCollectionExpressUrl(1), u).contains("\"data\":[]"));
        // The first click leaves edit mode; delete enters it again on the packs tab.
        c.findViewById(R.id.activity_collection_right_btn).performClick();
        c.findViewById(R.id.activity_collection_content_tab2).performClick();
        delete(c, "金馆长");
        assertTrue(get(Config.getCollectionExpressPackUrl(1), u).contains("\"data\":[]"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void collectionsLoadMoreAgainAfterAFailedTry() throws Exception {
        User u = signIn(P + "120").data;
        // For pages 1 and 2, collects every expression of module 13 and every pack of category 1,
        // which gives both collection lists more than one page to load.
        for (int page = 1; page <= 2; page++) {
            for (ExpressionBean b : new Gson().fromJson(get(Config.getDataByModuleId(13, page)), ExpressionBeanData.class).data)
                get(Config.getCollectUrl(2, b.id, 1), u);
            for (ExpressionPackBean b : new Gson().fromJson(get(Config.getExpressionByCategory(1, page)), ExpressionPackBeanData.class).data)
                get(Config.getCollectUrl(1, b.id, 1), u);
        }
        // Opened directly, with signIn's user already set in MyApplication.
        CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        c.findViewById(R.id.activity_collection_content_tab2).performClick();
        // Runs the main-thread work left by the tab switch before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : c.getSupportFragmentManager().getFragments())
            if (f instanceof BaseFragment) loadMoreAgainAfterAFailure(f.getView().findViewById(R.id.fragment_store_content_xrecycleview));
    }

    @Test
    public void meTabShowsGoLoginThenTheSignedInUser() throws Exception {
        // While signed out, the me tab shows the login link; the link and the collection entry
        // both lead to LoginActivity, and the collection screen finishes itself.
        HomeActivity h = meTab(startHome());
        assertTrue(visibleTexts(h).contains("去登录"));
        h.findViewById(R.id.fragment_me_go_login_textView).performClick();
        assertEquals(LoginActivity.class.getName(), started(h));
        h.findViewById(R.id.fragment_me_my_collection_layout).performClick();
        CollectionActivity c = open(CollectionActivity.class, h);
        assertEquals(LoginActivity.class.getName(), started(c));
        assertTrue(c.isFinishing());

        // Signing in happens outside the UI, so a freshly started HomeActivity must pick up the
        // nickname from the stored user.
        String nick = signIn(P + "101").data.nickname;
        HomeActivity h2 = meTab(startHome());
        waitFor(() -> visibleTexts(h2).contains(nick));
        assertFalse(visibleTexts(h2).contains("去登录"));
    }

    @Test
    public void phoneLoginSavesUserAndGoesHome() throws Exception {
        // register leaves the account on the server with nobody signed in, so only the dialog's
        // login can set the user.
        register(P + "102");
        LoginActivity a = login(R.id.activity_login_phone_btn);
        type(R.id.custom_input_account, P + "102");
        type(R.id.custom_input_pwd, "abc123");
        tap(R.id.dialog_login_btn);
        // The login reply arrives on another thread, and waitFor idles the looper until the app
        // has stored the user.
        waitFor(() -> MyApplication.currentUser != null);
        assertEquals(P + "102", saved().username);
        assertEquals(HOME, started(a));
        assertTrue(a.isFinishing());
        noPasswordInUrls();
    }

    @Test
    public void phoneLoginWithWrongPasswordShowsServerMessage() throws Exception {
        // Same account with one character of the password changed: the toast shows the failure
        // message, and nothing is stored or started.
        register(P + "103");
        LoginActivity a = login(R.id.activity_login_phone_btn);
        type(R.id.custom_input_account, P + "103");
        type(R.id.custom_input_pwd, "abc124");
        tap(R.id.dialog_login_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.currentUser);
        assertNull(started(a));
    }

    @Test
    public void registrationWithSmsCodeSignsIn() throws Exception {
        String phone = P + "104";
        LoginActivity a = login(R.id.activity_login_reg_btn);
        type(R.id.custom_input_account, phone);
        type(R.id.custom_input_pwd, "abc123");
        // next returns once the code-entry dialog has replaced the first step.
        next(R.id.dialog_main_log_reg_next_btn);
        // Reads the code the server generated for this phone, as the SMS would deliver it.
        type(R.id.dialog_reg_step2_input_code, server.smsCode(phone));
        tap(R.id.dialog_reg_step2_next_btn);
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        assertEquals(phone, saved().username);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HOME, started(a));
        noPasswordInUrls();
        // Checks that the server kept the password from the dialog by logging in directly with its
        // MD5 hash and looking for 2000 in the reply.
        assertTrue(get(Config.phoneNumLogin(phone) + "&password=" + Md5Encrypt.md5("abc123")).contains("2000"));
    }

    @Test
    public void registrationRejectsBadPhonePasswordTakenPhoneAndWrongCode() throws Exception {
        login(R.id.activity_login_reg_btn);
        // Ten digits. The toast is asserted without waiting, so this check runs on the spot,
        // before any request.
        type(R.id.custom_input_account, "1380005105");
        type(R.id.custom_input_pwd, "abc123");
        tap(R.id.dialog_main_log_reg_next_btn);
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        type(R.id.custom_input_account, P + "105");
        // Letters only, which breaks the rule that digits and letters must both appear.
        type(R.id.custom_input_pwd, "abcdef");
        tap(R.id.dialog_main_log_reg_next_btn);
        assertEquals("密码同时有数字和字母，长度最小6，最大20", ShadowToast.getTextOfLatestToast());

        // register opens no UI, so the registration dialog is still the latest one and can be
        // filled in again.
        register(P + "106");
        type(R.id.custom_input_account, P + "106");
        type(R.id.custom_input_pwd, "abc123");
        tap(R.id.dialog_main_log_reg_next_btn);
        // A phone that is already registered gets its message in the dialog's result view, not as
        // a toast.
        waitFor(() -> text(R.id.dialog_main_log_reg_result_state).equals("该手机号已注册"));

        type(R.id.custom_input_account, P + "105");
        next(R.id.dialog_main_log_reg_next_btn);
        // Picks whichever of two codes differs from the real one, so the entry is always wrong.
        type(R.id.dialog_reg_step2_input_code, server.smsCode(P + "105").equals("000000") ? "111111" : "000000");
        tap(R.id.dialog_reg_step2_next_btn);
        waitFor(() -> text(R.id.dialog_reg_step2_result_state).equals("验证码错误或已过期"));
        // A wrong code keeps the dialog open and signs nobody in.
        assertTrue(dlg().isShowing());
        assertNull(prefs().getString("KEY_CURRENT_USER"));
    }

    @Test
    public void forgotPasswordInThreeStepsSignsInWithTheNewOne() throws Exception {
        String phone = P + "107";
        register(phone);
        LoginActivity a = login(R.id.activity_login_phone_btn);
        // Each next waits for the following step's dialog.
        next(R.id.dialog_login_forgot_pwd_btn);
        type(R.id.dialog_forget_pwd_step1_input_edt, phone);
        next(R.id.dialog_forget_pwd_step1_next_btn);
        type(R.id.dialog_forget_pwd_step2_input_code, server.smsCode(phone));
        next(R.id.dialog_forget_pwd_step2_next_btn);
        type(R.id.dialog_forget_pwd_step3_input_edt, "xyz789");
        // The step-three dialog also has a view with step one's next-button id, and tap clicks it
        // on the latest dialog.
        tap(R.id.dialog_forget_pwd_step1_next_btn);
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        assertEquals(phone, saved().username);
        assertEquals(HOME, started(a));
        noPasswordInUrls();
        // The new password now logs in.
        assertTrue(get(Config.phoneNumLogin(phone) + "&password=" + Md5Encrypt.md5("xyz789")).contains("2000"));
    }

    @Test
    public void forgotPasswordRejectsUnknownPhoneAndWrongCode() throws Exception {
        login(R.id.activity_login_phone_btn);
        next(R.id.dialog_login_forgot_pwd_btn);
        type(R.id.dialog_forget_pwd_step1_input_edt, P + "108");
        tap(R.id.dialog_forget_pwd_step1_next_btn);
        // An unregistered phone stops at step one, with the message in its result view.
        waitFor(() -> text(R.id.dialog_forget_pwd_step1_result_state).equals("该手机号未注册"));
        // Registered only after the first attempt, so the same step-one dialog is tried again with
        // a known phone.
        register(P + "109");
        type(R.id.dialog_forget_pwd_step1_input_edt, P + "109");
        next(R.id.dialog_forget_pwd_step1_next_btn);
        Dialog step2 = dlg();
        type(R.id.dialog_forget_pwd_step2_input_code, server.smsCode(P + "109").equals("000000") ? "111111" : "000000");
        tap(R.id.dialog_forget_pwd_step2_next_btn);
        waitFor(() -> text(R.id.dialog_forget_pwd_step2_result_state).equals("验证码错误或已过期"));
        // After a wrong code, no later step has been shown and step two is still the latest
        // dialog.
        assertSame(step2, dlg());
    }

    @Test
    public void qqLoginSavesTheServersUser() throws Exception {
        TencentCallActivity q = open(TencentCallActivity.class, login(R.id.activity_login_qq_btn));
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        // The user the server returns for QQ sign-in has a qq_ username and a QQ-prefixed
        // nickname.
        assertTrue(saved().username.startsWith("qq_"));
        assertTrue(saved().nickname.startsWith("QQ用户"));
        assertEquals(HOME, started(q));
        assertTrue(q.isFinishing());
        // signed out again, QQ's session is still valid and signs in without a new login
        prefs().remove("KEY_CURRENT_USER");
        TencentCallActivity again = open(TencentCallActivity.class, login(R.id.activity_login_qq_btn));
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        assertEquals(HOME, started(again));
    }

    @Test
    public void weChatLoginTradesTheCodeForTheServersUser() throws Exception {
        WXEntryActivity w = open(WXEntryActivity.class, login(R.id.activity_login_wechat_btn));
        // Hands over the code as the SDK would. The app exchanges it for an access token, saved
        // under KEY_WX_ACCESS_TOKEN, and then for the user.
        w.onResp(auth("c" + P + "110"));
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        assertTrue(saved().username.startsWith("wx_"));
        assertTrue(saved().nickname.startsWith("微信用户"));
        assertNotNull(prefs().getString("KEY_WX_ACCESS_TOKEN"));
        assertEquals(HOME, started(w));
    }

    @Test
    public void weChatReusedCodeFailsAndAnExpiredTokenIsRefreshed() throws Exception {
        String code = "c" + P + "111";
        // Using the code here first makes the app's later use of it a reuse; the token's openid
        // and refresh_token are kept for the second half.
        Map<?, ?> tok = new Gson().fromJson(get(Config.getWXAccessToken(code)), Map.class);
        WXEntryActivity w = open(WXEntryActivity.class, login(R.id.activity_login_wechat_btn));
        w.onResp(auth(code));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error text from the code exchange is shown as the toast.
        assertEquals("invalid code", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("KEY_CURRENT_USER"));

        // Stores a token whose access_token is invalid but whose openid and refresh_token are
        // real. Signing in with a new code must then end as the wx_ user of that openid.
        prefs().saveString("KEY_WX_ACCESS_TOKEN", "{\"access_token\":\"expired\",\"openid\":\"" + tok.get("openid")
                + "\",\"refresh_token\":\"" + tok.get("refresh_token") + "\"}");
        WXEntryActivity w2 = open(WXEntryActivity.class, login(R.id.activity_login_wechat_btn));
        w2.onResp(auth("c" + P + "112"));
        waitFor(() -> prefs().getString("KEY_CURRENT_USER") != null);
        assertEquals("wx_" + tok.get("openid"), saved().username);
    }

    @Test
    public void logoutRemovesTheUser() throws Exception {
        // Signed in before HomeActivity starts, so the me tab shows the user and the settings
        // button.
        signIn(P + "113");
        ActivityController<HomeActivity> hc = startHome();
        HomeActivity h = meTab(hc);
        h.findViewById(R.id.fragment_me_setting_btn).performClick();
        SettingActivity s = open(SettingActivity.class, h);
        s.findViewById(R.id.activity_setting_logout_btn).performClick();
        assertEquals("推出登录", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.currentUser);
        assertNull(prefs().getString("KEY_CURRENT_USER"));
        assertTrue(s.isFinishing());
        // The me tab reflects the logout only after HomeActivity has paused and resumed, as on
        // returning from settings.
        hc.pause().resume();
        assertTrue(visibleTexts(h).contains("去登录"));
    }
}
