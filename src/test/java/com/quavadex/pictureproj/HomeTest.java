/*
 * Robolectric tests that drive the home activity against the test `server` from AppTestSupport and
 * check permissions, the bottom tabs, the upgrade download, heartbeats, paging of the first page,
 * the offline cache, error retry and navigation to detail screens. Each test starts from setUp(),
 * and after() puts Config.SERVER_URL back because several tests point it at a dead or wrong
 * address. home() starts the activity and returns once the first page has rendered. page() finds
 * the FirstPageFragment so tests can call onLoadMore and onRefresh directly. tap() clicks a view
 * found next to a text and returns the intent that the click started.
 */
package com.quavadex.pictureproj;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.activity.CheckMoreActivity;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.activity.MenuDetailActivity;
import com.quavadex.pictureproj.activity.PTuEditorActivity;
import com.quavadex.pictureproj.activity.ShareImageActivity;
import com.quavadex.pictureproj.activity.UpdateEditorActivity;
import com.quavadex.pictureproj.activity.WebViewActiveActivity;
import com.quavadex.pictureproj.fragment.FirstPageFragment;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.service.DownLoadService;
import com.quavadex.pictureproj.vo.ExpressionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeTest {
    @Before
    public void before() throws Exception {
        setUp();
    }

    @After
    public void after() {
        // Restores the address read by base(), so a dead or altered URL set by one test cannot
        // leak into the next.
        com.quavadex.pictureproj.config.Config.SERVER_URL = base();
    }

    private static HomeActivity home() throws Exception {
        HomeActivity a = startHome().get();
        // The "每日推荐" header appears only once the page data has been bound, so callers get an
        // activity whose first page is ready.
        waitFor(() -> visibleTexts(a).contains("每日推荐"));
        return a;
    }

    private static FirstPageFragment page(HomeActivity a) {
        return page(a.getSupportFragmentManager());
    }

    private static FirstPageFragment page(FragmentManager fm) {
        // Returns null when no FirstPageFragment is attached, for example while permissions are
        // still denied; the permission test asserts exactly that.
        for (Fragment f : fm.getFragments())
            if (f instanceof FirstPageFragment) return (FirstPageFragment) f;
        return null;
    }

    /** Taps the view with this id beside the text (an item's image, a section's 更多). */
    private static Intent tap(Activity a, String text, int id) {
        beside(a.getWindow().getDecorView(), text, id).performClick();
        // getNextStartedActivity takes the intent off the queue and gives null when the click
        // started nothing, which is how the menu toggle test proves that "展开" opens no screen.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int count(Activity a, String text) {
        // Counts exact matches only, so an item that shows up twice after a repeated page load
        // yields 2.
        return Collections.frequency(visibleTexts(a), text);
    }

    @Test
    public void startRequestsPermissionsShowsHomeTabsAndRestoresUser() throws Exception {
        String user = signIn("13800010001").data.username;
        MyApplication.currentUser = null;
        HomeActivity a = home();
        // Only the most recent permission request is inspected, and it must contain both
        // permissions.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)));
        assertEquals(user, MyApplication.currentUser.username);
        // Each tab swaps the visible content, so text from the previous tab must disappear while
        // the matching tab label becomes selected.
        a.findViewById(R.id.main_bottom_second).performClick();
        waitFor(() -> visibleTexts(a).contains("最新放送"));
        assertFalse(visibleTexts(a).contains("每日推荐"));
        assertTrue(a.findViewById(R.id.tab_custom_view_text_2).isSelected());
        a.findViewById(R.id.main_bottom_third).performClick();
        waitFor(() -> visibleTexts(a).contains("我的收藏"));
        assertFalse(visibleTexts(a).contains("最新放送"));
        a.findViewById(R.id.main_bottom_first).performClick();
        waitFor(() -> visibleTexts(a).contains("每日推荐"));
        assertTrue(a.findViewById(R.id.tab_custom_view_text_1).isSelected());
        assertFalse(a.findViewById(R.id.tab_custom_view_text_3).isSelected());
    }

    @Test
    public void upgradeOfferDownloadsApkAndStartsInstaller() throws Exception {
        HomeActivity b = startHome().get();
        // The upgrade offer arrives asynchronously after start, so the test waits for a dialog
        // instead of reading it straight away.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView();
        assertEquals("1. 新增模板编辑\n2. 斗图页面改版\n3. 修复已知问题", ((TextView) v.findViewById(R.id.alert_warn_tv_2)).getText().toString());
        TextView yes = v.findViewById(R.id.alert_warn_tv_4);
        assertEquals("现在更新", yes.getText().toString());
        yes.performClick();
        assertFalse(d.isShowing());
        // The update button starts DownLoadService rather than an activity, so the intent is taken
        // from the started-service queue.
        Intent s = shadowOf(b).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), s.getComponent().getClassName());
        assertEquals(base() + "files/app.apk", s.getStringExtra("downLoadUrl"));
        // Robolectric does not run started services by itself, so the service is built with the
        // captured intent and its command is delivered by hand.
        Robolectric.buildService(DownLoadService.class, s).create().startCommand(0, 1);
        File apk = AppPathMgr.getInstance().getApkFile();
        // The download finishes off the main thread and the installer intent is started on the
        // application, so the wait watches the application's queue and not the activity's.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(apk), i.getData());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The downloaded file must hold exactly the bytes that the test server serves for the APK
        // path.
        assertEquals("apk stand-in", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void heartbeatRecordsDeviceAndSignedInUser() throws Exception {
        // Heartbeats from earlier tests remain in the shared list, so n marks where this test's
        // records begin.
        int n = server.heartbeats.size();
        ActivityController<HomeActivity> first = startHome();
        waitFor(() -> server.heartbeats.size() > n);
        Map<String, String> h = server.heartbeats.get(n);
        assertEquals(Build.MODEL, h.get("model"));
        assertEquals("1", h.get("versionCode"));
        // No user is signed in yet, so the first heartbeat carries no user field.
        assertNull(h.get("user"));
        String user = signIn("13800010002").data.username;
        ActivityController<HomeActivity> second = startHome();
        waitFor(() -> server.heartbeats.size() > n + 1);
        assertEquals(user, server.heartbeats.get(n + 1).get("user"));
        // closed home screens send none ten minutes on
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        // Advances the main looper by ten minutes of virtual time; the sleep gives work posted off
        // the main thread time to reach the server, so a count of exactly n + 2 shows that
        // destroyed activities stopped sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(500);
        assertEquals(n + 2, server.heartbeats.size());
    }

    @Test
    public void homePageShowsServerDataLoadsMoreAndRefreshes() throws Exception {
        HomeActivity a = home();
        List<String> t = visibleTexts(a);
        assertTrue(t.containsAll(Arrays.asList("热门", "模板", "展开", "每日推荐", "最近热门", "经典素材", "更多推荐",
                "熊猫头微笑", "熊猫头跳舞", "你说得对", "蘑菇头点赞")));
        assertFalse(t.contains("节日"));
        // Load more appends page 2, which contains "蘑菇头11", and refresh must drop it again.
        page(a).onLoadMore();
        waitFor(() -> visibleTexts(a).contains("蘑菇头11"));
        page(a).onRefresh();
        waitFor(() -> !visibleTexts(a).contains("蘑菇头11"));
        // after a refresh, load more brings page 2 again, not page 1
        page(a).onLoadMore();
        waitFor(() -> visibleTexts(a).contains("蘑菇头11"));
        // Exactly two copies of an item from the first load means the second load more did not
        // append page 1 again.
        assertEquals(2, count(a, "蘑菇头点赞"));
    }

    @Test
    public void homePageWithoutNetworkShowsCachedPage() throws Exception {
        home();
        // The current network is saved so it can be put back later; with no network and a dead
        // URL, the second home can only show data that the first home cached.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        com.quavadex.pictureproj.config.Config.SERVER_URL = deadUrl();
        HomeActivity a = home();
        assertTrue(visibleTexts(a).containsAll(Arrays.asList("展开", "熊猫头微笑", "金馆长无语")));
        // back online, load more goes on from page 2
        shadowOf(cm).setActiveNetworkInfo(network);
        com.quavadex.pictureproj.config.Config.SERVER_URL = base();
        page(a).onLoadMore();
        // Waits for either page 2 or a duplicate page-1 item, so a wrong page fails the assertion
        // below instead of timing out.
        waitFor(() -> visibleTexts(a).contains("蘑菇头11") || count(a, "蘑菇头1") > 1);
        assertEquals(1, count(a, "蘑菇头1"));
    }

    @Test
    public void homePageErrorToastsAndRetriesOnTap() throws Exception {
        com.quavadex.pictureproj.config.Config.SERVER_URL = deadUrl();
        HomeActivity b = startHome().get();
        // An unreachable server produces the network toast, hides the content view and shows the
        // retry text.
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.findViewById(R.id.content_view).isShown());
        assertTrue(visibleTexts(b).contains(RETRY));
        // A wrong path on a live server yields a different failure message than an unreachable
        // one.
        com.quavadex.pictureproj.config.Config.SERVER_URL = base() + "user/";
        HomeActivity a = startHome().get();
        waitFor(() -> "获取数据失败请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.content_view).isShown());
        // a tap on the error view loads the page again, and load more then goes on from page 2
        com.quavadex.pictureproj.config.Config.SERVER_URL = base();
        // Tapping the error view reloads the page with the working URL, and the retry text must
        // then be gone.
        find(a.getWindow().getDecorView(), RETRY).performClick();
        waitFor(() -> visibleTexts(a).contains("每日推荐"));
        assertFalse(visibleTexts(a).contains(RETRY));
        page(a).onLoadMore();
        waitFor(() -> visibleTexts(a).contains("蘑菇头11"));
    }

    @Test
    public void homeClosedBeforeItsPageArrivesDoesNotFail() throws Exception {
        // Server threads append to accessLog, so it is cleared under the server lock; the wait
        // below then sees only this test's request.
        synchronized (server) {
            server.accessLog.clear();
        }
        FragmentManager fm = startHome().get().getSupportFragmentManager();
        // Pending transactions are run first so that the FirstPageFragment is attached and
        // page(fm) can find it for removal.
        fm.executePendingTransactions();
        fm.beginTransaction().remove(page(fm)).commitNow();
        // Once the request has reached the server, the sleep lets the response arrive and idle()
        // runs its callback on the main thread; the test passes if nothing throws with the
        // fragment already gone.
        waitFor(() -> server.accessLog.toString().contains("/home?"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recreatedHomeKeepsOneFirstPage() throws Exception {
        ActivityController<HomeActivity> c = startHome();
        waitFor(() -> visibleTexts(c.get()).contains("每日推荐"));
        // Recreation restores saved fragments, and the count ensures the activity does not add a
        // second first page on top of the restored one.
        c.recreate();
        waitFor(() -> visibleTexts(c.get()).contains("每日推荐"));
        int pages = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof FirstPageFragment) pages++;
        assertEquals(1, pages);
    }

    @Test
    public void permissionsGrantedInTheSettingsScreenStartTheHomeScreen() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        int[] denied = new int[req.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Reports every requested permission as denied, as if the user had refused them all.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, denied);
        // Discards the first activity-for-result start, so that the next one read is the settings
        // screen opened from the dialog.
        shadowOf(a).getNextStartedActivityForResult();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // While the permissions are still denied no first page has been attached.
        assertNull(page(a));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        // Returning from settings with the permissions now granted must start the home content,
        // whatever result code comes back.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> visibleTexts(a).contains("每日推荐"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void menuItemOpensMenuDetail() throws Exception {
        HomeActivity a = home();
        assertTrue(beside(a.getWindow().getDecorView(), "热门", R.id.item_menu_dot).isShown());
        Intent i = tap(a, "热门", R.id.item_menu_imageView);
        assertEquals(MenuDetailActivity.class.getName(), i.getComponent().getClassName());
        // Opening the menu item hides its dot; the wait allows for that happening asynchronously.
        waitFor(() -> !beside(a.getWindow().getDecorView(), "热门", R.id.item_menu_dot).isShown());
        MenuDetailActivity m = Robolectric.buildActivity(MenuDetailActivity.class, i).setup().get();
        waitFor(() -> visibleTexts(m).contains("熊猫头跳舞"));
        assertTrue(visibleTexts(m).containsAll(Arrays.asList("热门", "金馆长大笑", "熊猫头1")));
        Intent s = tap(m, "熊猫头跳舞", R.id.item_image_imageView);
        // The detail screen passes the tapped item along as a serialized ExpressionBean.
        assertTrue(((ExpressionBean) s.getSerializableExtra("ExpressionBean")).url.endsWith("e103.gif"));
        // on a phone, scrolling to the end of the first page brings page 2, and page 3 after a failed try
        XRecyclerView list = m.findViewById(R.id.activity_check_more_XRecyclerView);
        // Scrolls a little on every poll until the page 2 item appears, since load more fires only
        // near the end of the list.
        waitFor(() -> {
            list.scrollBy(0, 500);
            return visibleTexts(m).contains("熊猫头25");
        });
        loadMoreAgainAfterAFailure(list);
        // another menu item shows its own module
        MenuDetailActivity pets = Robolectric.buildActivity(MenuDetailActivity.class, tap(a, "萌宠", R.id.item_menu_imageView)).setup().get();
        waitFor(() -> visibleTexts(pets).contains("猫咪歪头"));
        assertFalse(visibleTexts(pets).contains("熊猫头跳舞"));
    }

    @Test
    public void menuToggleExpandsCollapsesAndSurvivesRefresh() throws Exception {
        HomeActivity a = home();
        // "展开" expands the menu in place, so no activity is started.
        assertNull(tap(a, "展开", R.id.item_menu_imageView));
        waitFor(() -> visibleTexts(a).containsAll(Arrays.asList("收起", "节日", "情侣")));
        // the toggle keeps its own icon once tapped
        ImageView ic = (ImageView) beside(a.getWindow().getDecorView(), "收起", R.id.item_menu_imageView);
        // Compares the resource id the drawable was created from, which proves that the toggle
        // shows the close icon.
        assertEquals(R.drawable.ic_menu_close, shadowOf(ic.getDrawable()).getCreatedFromResId());
        tap(a, "收起", R.id.item_menu_imageView);
        waitFor(() -> !visibleTexts(a).contains("节日"));
        tap(a, "展开", R.id.item_menu_imageView);
        waitFor(() -> visibleTexts(a).contains("节日"));
        // A refresh folds the menu back, so "节日" disappears.
        page(a).onRefresh();
        waitFor(() -> !visibleTexts(a).contains("节日"));
        // after a refresh folds the menu, 展开 expands it again
        tap(a, "展开", R.id.item_menu_imageView);
        waitFor(() -> visibleTexts(a).contains("节日"));
    }

    @Test
    public void moduleMoreOpensCheckMoreWithThatModulePaged() throws Exception {
        HomeActivity a = home();
        Intent i = tap(a, "最近热门", R.id.fragment_header_recommend_more);
        assertEquals(CheckMoreActivity.class.getName(), i.getComponent().getClassName());
        // The module id for "最近热门" is passed to the "more" screen as an int extra; the default 0
        // would show that it is missing.
        assertEquals(2, i.getIntExtra("moduleId", 0));
        CheckMoreActivity c = Robolectric.buildActivity(CheckMoreActivity.class, i).setup().get();
        waitFor(() -> visibleTexts(c).contains("熊猫头跳舞"));
        List<String> t = visibleTexts(c);
        assertTrue(t.containsAll(Arrays.asList("最近热门", "熊猫头生气", "金馆长配文", "蘑菇头点赞")));
        assertFalse(t.contains("熊猫头微笑"));
        c.onLoadMore();
        waitFor(() -> visibleTexts(c).contains("动图25"));
        c.onRefresh();
        waitFor(() -> !visibleTexts(c).contains("动图25"));
        // After load more and refresh, each first-page item appears exactly once, so the refresh
        // replaced the list instead of appending to it.
        for (String n : new String[]{"熊猫头跳舞", "熊猫头生气", "柴犬微笑", "我太难了", "金馆长配文", "蘑菇头点赞"})
            assertEquals(1, count(c, n));
    }

    @Test
    public void expressionOpensScreenByType() throws Exception {
        HomeActivity a = home();
        // The four arrays are matched by index: each item name should open its screen and carry
        // its id in the ExpressionBean.
        Class<?>[] screens = {ShareImageActivity.class, PTuEditorActivity.class, UpdateEditorActivity.class, WebViewActiveActivity.class};
        String[] names = {"熊猫头微笑", "熊猫头配文", "熊猫头模板", "斗图大赛"};
        int[] ids = {101, 201, 301, 401};
        for (int k = 0; k < 4; k++) {
            Intent i = tap(a, names[k], R.id.item_image_imageView);
            assertEquals(screens[k].getName(), i.getComponent().getClassName());
            assertEquals(ids[k], ((ExpressionBean) i.getSerializableExtra("ExpressionBean")).id);
            // Each tap must start only one screen.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    /**
     * The text shown on the error view, which the retry tests look for and tap.
     */
    private static final String RETRY = "加载失败，点击重试";

    private static String base() {
        // The test server's base address comes from a system property set for the test run.
        return System.getProperty("pictureproj.server");
    }
}
