/*
 * Robolectric tests of the 斗图 tab and the pack screens reached from it. They cover the home
 * sections, changing batches, load-more and refresh paging, category tabs, retry after a failed
 * load, likes and collects on a pack, and sharing to WeChat, Weibo and QQ. The class-wide 3000 dp
 * height lays out many rows at once; the two load-more-after-failure tests use 640 dp instead.
 * Each test resets the server address through setUp, waits for replies with waitFor, and checks
 * the server's access log, direct GETs, toasts and started intents.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.activity.*;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.fragment.DouTuFragment;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ExpressionPackBeanData;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class DouTuTest {
    @Before
    public void before() throws Exception {
        setUp();
    }

    /** Starts the app and taps the 斗图 tab. */
    private HomeActivity douTu() throws Exception {
        HomeActivity a = startHome().get();
        a.findViewById(R.id.main_bottom_second).performClick();
        // A text the tab shows only once its data has loaded.
        waitFor(() -> visibleTexts(a).contains("我太难了"));
        return a;
    }

    /**
     * The tab's fragment, found among the activity's fragments; null if it is not attached.
     */
    private static DouTuFragment frag(HomeActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DouTuFragment) return (DouTuFragment) f;
        return null;
    }

    private static boolean requested(String url) {
        synchronized (server) {
            // Matches a substring of the whole log's string form, so a URL without its page number
            // matches a request for any page.
            return server.accessLog.toString().contains(url);
        }
    }

    private static int count(Activity a, String text) {
        return count(a.getWindow().getDecorView(), text);
    }

    private static int count(View v, String s) {
        // Counts every shown TextView with exactly this text under v, repeats included, while find
        // stops at the first match.
        int n = v.isShown() && v instanceof TextView && s.equals(((TextView) v).getText().toString()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            n += count(((ViewGroup) v).getChildAt(i), s);
        return n;
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Checks that the intent targets c before building the activity from it.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static View shownDialogView(int id) {
        // Looks through every dialog Robolectric recorded and returns the view from the first one
        // still showing that contains it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        return null;
    }

    @Test
    public void douTuPageShowsNewsHotNetizenAndHotUse() throws Exception {
        HomeActivity a = douTu();
        assertTrue(visibleTexts(a).containsAll(Arrays.asList("最新放送", "网友自制", "早安晚安", "热门表情包",
                "查看全部 ( 8 )  ", "熊猫头", "柴犬", "换一批", "网友制作", "熊猫头跳舞", "我太难了")));
        assertTrue(visibleTexts(a).stream().anyMatch(t -> t.endsWith("次浏览")));
        ViewPager pager = a.findViewById(R.id.fragment_home_2_module3_verticalViewPager);
        // The netizen section's vertical pager must move off its first page without any touch.
        waitFor(() -> pager.getCurrentItem() == 1);
        // Tapping the 熊猫头 pack's image in the hot section opens the detail of the pack with id 1.
        beside(a.findViewById(R.id.fragment_home_2_module2_content_recyclerView), "熊猫头",
                R.id.item_image_content_with_rattingBar_image).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(1, ((ExpressionPackBean) i.getSerializableExtra("ExpressionPackBean")).id);
    }

    @Test
    public void changeBatchAndLoadMoreEachKeepTheirOwnPage() throws Exception {
        HomeActivity a = douTu();
        // the test asks for each page itself: the grid's end coming into sight must not load another
        ((XRecyclerView) frag(a).getView().findViewById(R.id.content_view)).setLoadingMoreEnabled(false);
        View change = a.findViewById(R.id.fragment_home_2_module2_bottom_layout);
        View hot = a.findViewById(R.id.fragment_home_2_module2_content_recyclerView);
        // Changing the batch replaces the hot section's packs: the next batch holds 早安晚安 and no
        // 熊猫头.
        change.performClick();
        waitFor(() -> count(hot, "早安晚安") == 1);
        assertEquals(0, count(hot, "熊猫头"));
        // Called directly because the grid's own trigger is off; the loaded page adds 动图19.
        frag(a).onLoadMore();
        waitFor(() -> visibleTexts(a).contains("动图19"));
        // the refresh has answered once section two is back on its first page
        frag(a).onRefresh();
        // The refresh brings back the first batch and drops the loaded-more items.
        waitFor(() -> count(hot, "熊猫头") == 1);
        assertFalse(visibleTexts(a).contains("动图19"));
        // The batch is changed again after the refresh, and the log is then cleared so only the
        // next load-more request is in it.
        change.performClick();
        waitFor(() -> count(hot, "早安晚安") == 1);
        // load more asks for page 2 again, not page 1
        synchronized (server) {
            server.accessLog.clear();
        }
        frag(a).onLoadMore();
        // Waiting on the page-less prefix first means a request for the wrong page fails the
        // assertion below rather than timing out.
        waitFor(() -> requested("/doutu/module?module=4&pageNum="));
        assertTrue(requested("/doutu/module?module=4&pageNum=2"));
    }

    @Test
    public void hotPacksByCategory() throws Exception {
        HomeActivity a = douTu();
        // The check-more link in the hot section starts HotExpressActivity, which is built here
        // from that intent.
        a.findViewById(R.id.fragment_home_2_module2_check_more).performClick();
        HotExpressActivity h = open(HotExpressActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> visibleTexts(h).containsAll(Arrays.asList("热门", "沙雕", "萌宠", "文字", "熊猫头", "怼人专用")));
        // find returns the first shown view with this text, here the category tab.
        TextView tab = find(h.getWindow().getDecorView(), "萌宠");
        tab.performClick();
        // 熊猫头 disappearing shows the pet packs replaced the list instead of being appended to it.
        waitFor(() -> visibleTexts(h).contains("猫咪日常") && !visibleTexts(h).contains("熊猫头"));
        assertTrue(visibleTexts(h).containsAll(Arrays.asList("柴犬", "萌宠")));
        // Only the tapped tab is selected.
        assertTrue(tab.isSelected());
        assertFalse(find(h.getWindow().getDecorView(), "热门").isSelected());
    }

    @Test
    public void hotPacksLoadMoreAppendsTheNextPage() throws Exception {
        HotExpressActivity h = Robolectric.buildActivity(HotExpressActivity.class).setup().get();
        waitFor(() -> visibleTexts(h).contains("怼人专用"));
        assertFalse(visibleTexts(h).contains("热门合集23"));
        h.onLoadMore();
        // Stops on either outcome, so page 1 appended again (a second 熊猫头) fails the assertion
        // instead of timing out.
        waitFor(() -> visibleTexts(h).contains("热门合集23") || count(h, "熊猫头") > 1);
        assertEquals(1, count(h, "熊猫头"));
    }

    @Test
    public void douTuErrorRetriesOnTapAndClosingStopsThePagerTimer() throws Exception {
        String base = Config.SERVER_URL;
        // Points the app at a port with nothing listening, so the tab's first load fails.
        Config.SERVER_URL = deadUrl();
        ActivityController<HomeActivity> c = startHome();
        HomeActivity a = c.get();
        a.findViewById(R.id.main_bottom_second).performClick();
        waitFor(() -> visibleTexts(a).contains("加载失败，点击重试"));
        Config.SERVER_URL = base;
        // Timer threads that exist before the retry, so that only those the loaded tab starts are
        // compared.
        Set<Thread> before = timers();
        find(a.getWindow().getDecorView(), "加载失败，点击重试").performClick();
        waitFor(() -> visibleTexts(a).contains("我太难了"));
        Set<Thread> rolling = timers();
        rolling.removeAll(before);
        assertFalse(rolling.isEmpty());
        // Destroying the activity must end every timer thread it started, each within 5 s.
        c.pause().stop().destroy();
        for (Thread t : rolling) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<>();
        // java.util.Timer names its threads Timer-N by default, and those are what this collects.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) out.add(t);
        return out;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void packListsLoadMoreAgainAfterAFailedTry() throws Exception {
        HotExpressActivity h = Robolectric.buildActivity(HotExpressActivity.class).setup().get();
        // HotExpressActivity's right-hand list, then the netizen list after a retry, then a pack
        // detail list, must each recover from a failed load-more.
        loadMoreAgainAfterAFailure(h.findViewById(R.id.activity_hot_express_right_content));
        // the netizen list's failed first load offers a retry
        String base = Config.SERVER_URL;
        Config.SERVER_URL = deadUrl();
        ExpressionPackListActivity l = Robolectric.buildActivity(ExpressionPackListActivity.class).setup().get();
        waitFor(() -> visibleTexts(l).contains("加载失败，点击重试"));
        Config.SERVER_URL = base;
        // Retries with the server reachable again; loadMoreAgainAfterAFailure first waits for this
        // load to fill the list.
        find(l.getWindow().getDecorView(), "加载失败，点击重试").performClick();
        loadMoreAgainAfterAFailure(l.findViewById(R.id.content_view));
        ExpressionPackDetailActivity d = packDetail();
        loadMoreAgainAfterAFailure(d.findViewById(R.id.activity_expression_pack_detail_xrecycler_view));
    }

    @Test
    public void netizenPackListWithBrowseCounts() throws Exception {
        HomeActivity a = douTu();
        a.findViewById(R.id.fragment_home_2_module3_right_more).performClick();
        ExpressionPackListActivity l = open(ExpressionPackListActivity.class, shadowOf(a).getNextStartedActivity());
        // Fetches page 1 of module 3 directly, to know which packs the screen should list.
        List<ExpressionPackBean> packs = new Gson().fromJson(get(Config.getFightExpressionPackByModule(3, 1)),
                ExpressionPackBeanData.class).data;
        waitFor(() -> visibleTexts(l).contains("网友自制"));
        // The first eight packs must each show their name, category and browse count.
        for (ExpressionPackBean p : packs.subList(0, 8))
            assertTrue(visibleTexts(l).containsAll(Arrays.asList(p.name, p.categoryName, p.browseNum + "次浏览")));
        RecyclerView list = l.findViewById(R.id.content_view);
        // Adapter position 1 holds packs.get(0), since one row comes before the first pack.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(ExpressionPackDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(packs.get(0).id, ((ExpressionPackBean) i.getSerializableExtra("ExpressionPackBean")).id);
        // load more appends page 2, which starts with the 23rd 文字 pack
        l.onLoadMore();
        // More than 40 items means page 2 was appended; position 31 is then scrolled into view.
        waitFor(() -> list.getAdapter().getItemCount() > 40);
        list.scrollToPosition(31);
        waitFor(() -> visibleTexts(l).contains("文字合集23"));
    }

    private static ExpressionPackDetailActivity packDetail() throws Exception {
        // The first pack of category 1 from the server; its detail shows the texts awaited below.
        ExpressionPackBean p = new Gson().fromJson(get(Config.getExpressionByCategory(1, 1)), ExpressionPackBeanData.class).data.get(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExpressionPackDetailActivity.class);
        ExpressionPackDetailActivity d = open(ExpressionPackDetailActivity.class, i.putExtra("ExpressionPackBean", p));
        waitFor(() -> visibleTexts(d).containsAll(Arrays.asList("熊猫头", "熊猫头微笑", "熊猫头模板")));
        return d;
    }

    @Test
    public void packDetailLikeAndCollectToggleOnServer() throws Exception {
        // Signs in and likes pack 1 on the server first, so the detail must open with the liked
        // icon.
        User u = signIn("13800020001").data;
        get(Config.getLikeUrl(1, 1, 1), u);
        ExpressionPackDetailActivity d = packDetail();
        ImageView like = d.findViewById(R.id.activity_expression_pack_detail_like);
        waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_liked_selected);
        int collect = R.id.activity_expression_pack_detail_collect;
        // Each click flips one flag, and the server's info for object 1 must then hold the paired
        // value: the like goes to 0 and back to 1, the collect to 1 and back to 0.
        Object[][] steps = {{like.getId(), "\"isPraise\":0"}, {like.getId(), "\"isPraise\":1"},
                {collect, "\"isCollect\":1"}, {collect, "\"isCollect\":0"}};
        for (Object[] step : steps) {
            d.findViewById((Integer) step[0]).performClick();
            // Waits until the latest dialog has closed before asking the server.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(get(Config.getObjectInfoUrl(1, 1), u).contains((String) step[1]));
        }
    }

    @Test
    public void packDetailLikeLoggedOutOpensLoginAndStaleSessionShowsServerMsg() throws Exception {
        ExpressionPackDetailActivity d = packDetail();
        // While signed out, both buttons start LoginActivity with LOGIN_ACTION as its extra.
        for (int id : new int[]{R.id.activity_expression_pack_detail_like, R.id.activity_expression_pack_detail_collect}) {
            d.findViewById(id).performClick();
            Intent i = shadowOf(d).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("LOGIN_ACTION", i.getStringExtra("LOGIN_ACTION"));
        }
        // A user whose token the server does not know: the like request is refused, and the toast
        // shows the server's message.
        MyApplication.currentUser = new User();
        MyApplication.currentUser.username = "13800020002";
        MyApplication.currentUser.token = "stale";
        d.findViewById(R.id.activity_expression_pack_detail_like).performClick();
        waitFor(() -> "获取数据失败请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Records what the app sends through the WeChat API, passing every call on to it. */
    private static List<Object> spyWeChat() {
        List<Object> sent = new ArrayList<>();
        IWXAPI real = MyApplication.weChatApi;
        // Replaces the app's static API object with a proxy that records each sendReq argument and
        // passes every call on to the real object. It is installed before WXEntryActivity is
        // built, because the activity sends during setup.
        MyApplication.weChatApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, args) -> {
                    if (m.getName().equals("sendReq")) sent.add(args[0]);
                    return m.invoke(real, args);
                });
        return sent;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "+200dpi")
    public void shareAppFromMeTabToWeChat() throws Exception {
        HomeActivity a = startHome().get();
        a.findViewById(R.id.main_bottom_third).performClick();
        waitFor(() -> a.findViewById(R.id.fragment_me_share_layout) != null);
        a.findViewById(R.id.fragment_me_share_layout).performClick();
        // The share dialog's WeChat button starts WXEntryActivity with the session-share flag.
        shownDialogView(R.id.dialog_share_wechat).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_APP_TO_SESSION, i.getStringExtra("WXEntryActivity"));
        List<Object> sent = spyWeChat();
        WXEntryActivity w = open(WXEntryActivity.class, i);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("示例科技-搞事君", req.message.title);
        assertEquals("https://download.example/html/app-download", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The shared message must carry a non-empty thumbnail.
        assertTrue(req.message.thumbData.length > 0);
        // A response delivered to the activity finishes it.
        w.onResp(new SendMessageToWX.Resp());
        assertTrue(w.isFinishing());
    }

    @Test
    public void packShareDialogHandsEachTargetItsRequest() throws Exception {
        ExpressionPackDetailActivity d = packDetail();
        d.findViewById(R.id.activity_expression_pack_detail_share_to_friend).performClick();
        int[] buttons = {R.id.dialog_share_pack_share_wechat, R.id.dialog_share_pack_share_moments,
                R.id.dialog_share_pack_share_sina_weibo, R.id.dialog_share_pack_share_qq, R.id.dialog_share_pack_share_qqzone};
        List<Intent> started = new ArrayList<>();
        // Each button is clicked on the dialog still showing, and the intents it starts are
        // collected in order.
        for (int b : buttons) {
            shownDialogView(b).performClick();
            started.add(shadowOf(d).getNextStartedActivity());
        }
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_APP_TO_SESSION, started.get(0).getStringExtra("WXEntryActivity"));
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_APP_TO_TIMELINE, started.get(1).getStringExtra("WXEntryActivity"));
        assertEquals(WBShareActivity.FLAG_SHARE_APP, started.get(2).getStringExtra("flag"));
        assertEquals(TencentCallActivity.FLAG_SHARE_APP, started.get(3).getStringExtra("TencentCallActivity"));
        assertEquals(TencentCallActivity.FLAG_SHARE_APP_QZONE, started.get(4).getStringExtra("TencentCallActivity"));

        // With no Weibo app present, the activity only shows a toast. Once an activity that
        // accepts plain-text ACTION_SEND is registered, opening it again hands the text to that
        // package and finishes.
        WBShareActivity wb = open(WBShareActivity.class, started.get(2));
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.ShareActivity");
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weibo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weibo, f);
        wb = open(WBShareActivity.class, started.get(2));
        Intent send = shadowOf(wb).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.sina.weibo", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://app.example/html/app-download"));
        assertTrue(wb.isFinishing());

        // Reset so that the toast checked below can only come from the QQ share.
        ShadowToast.reset();
        TencentCallActivity t = open(TencentCallActivity.class, started.get(3));
        // The QQ share activity finishes on its own once the share completes.
        waitFor(t::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
