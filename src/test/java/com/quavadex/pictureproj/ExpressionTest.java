package com.quavadex.pictureproj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavadex.pictureproj.activity.*;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp", shadows = SettingTest.FdImageDecoder.class)
public class ExpressionTest {
    HomeActivity home;

    @Before
    public void before() throws Exception {
        setUp();
        home = startHome().get();
    }

    /** The home module's expression at this index, as the server sends it. */
    private static ExpressionBean bean(int module, int i) throws Exception {
        return new Gson().fromJson(get(com.quavadex.pictureproj.config.Config.getDataByModuleId(module, 1)), ExpressionBeanData.class).data.get(i);
    }

    /** Starts the screen with the Intent the app sends for this expression. */
    private static <T extends Activity> T open(Class<T> c, ExpressionBean b) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("ExpressionBean", b)).setup().get();
    }

    /** Taps the view and returns the Intent it started. */
    private static Intent tap(Activity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean shown(View img) {
        return ((ImageView) img).getDrawable() != null;
    }

    @Test
    public void shareOneExpressionToWeChatMomentsAndQQ() throws Exception {
        ShareImageActivity s = open(ShareImageActivity.class, bean(1, 0));
        waitFor(() -> shown(s.findViewById(R.id.activity_share_image_image)));
        Intent i = tap(s, s.findViewById(R.id.activity_share_image_share_wechat));
        assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION, i.getStringExtra("WXEntryActivity"));
        File f = new File(i.getStringExtra("filePath"));
        assertEquals(AppPathMgr.getInstance().getCacheFile(), f.getParentFile());
        assertTrue(f.getName().matches("bitmapCache\\d+\\.jpg") && f.length() > 0);
        System.out.println("JPG " + f + " " + f.length());
        i = tap(s, s.findViewById(R.id.activity_share_image_share_moments));
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
        assertEquals(f.getPath(), i.getStringExtra("filePath"));
        i = tap(s, s.findViewById(R.id.activity_share_image_share_qq));
        assertEquals(TencentCallActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("FLAG_SHARE_IMAGE", i.getStringExtra("TencentCallActivity"));
        assertEquals(f.getPath(), i.getStringExtra("filePath"));

        SearchCheckMoreActivity m = Robolectric.buildActivity(SearchCheckMoreActivity.class, new Intent(home, SearchCheckMoreActivity.class).putExtra("word", "熊猫头")).setup().get();
        waitFor(() -> visibleTexts(m).contains("熊猫头跳舞"));
        System.out.println(visibleTexts(m));
    }

    @Test
    public void webPagesLoad() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, new Intent(home, SettingActivity.class)).setup().get();
        Intent i = tap(s, s.findViewById(R.id.activity_setting_agreement_layout));
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertTrue(visibleTexts(w).contains("用户协议"));
        assertEquals("https://agreement.example/html/user-agreement", shadowOf((android.webkit.WebView) w.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl());
        ExpressionBean b = bean(1, 3);
        WebViewActiveActivity a = open(WebViewActiveActivity.class, b);
        assertTrue(visibleTexts(a).contains("斗图大赛"));
        assertEquals(b.url, shadowOf((android.webkit.WebView) a.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl());
    }
}
