/*
 * Robolectric tests of the "我" tab's settings, follow-us QR codes and feedback, started from the
 * home activity through me(). FdImageDecoder is a shadow that lets MediaStore.insertImage decode
 * from a file descriptor under Robolectric's legacy graphics. open() clicks a view, checks which
 * activity the click started and builds that activity. The QR test walks through saving and each
 * share target for both QR codes, and the feedback test checks the length rule and the posted
 * fields.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.quavadex.pictureproj.activity.AboutAppActivity;
import com.quavadex.pictureproj.activity.FeedbackSuggestionActivity;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.activity.SettingActivity;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingTest.FdImageDecoder.class)
public class SettingTest {
    /** Robolectric's legacy decoder lacks API 35's file-descriptor entry that MediaStore.insertImage uses; native graphics keep theirs. */
    @Implements(value = ImageDecoder.class, shadowPicker = FdImageDecoder.Picker.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        public static class Picker extends GraphicsShadowPicker<Object> {
            /**
             * The picker installs FdImageDecoder under legacy graphics and Robolectric's native
             * decoder shadow under native graphics.
             */
            public Picker() {
                super(FdImageDecoder.class, ShadowNativeImageDecoder.class);
            }
        }

        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long len, boolean anim, ImageDecoder.Source s) throws IOException {
            // Wraps the descriptor in a stream and hands it to the stream-based nCreate with a
            // 16384-byte buffer, so the existing decoding path does the work.
            return nCreate(new FileInputStream(fd), new byte[16384], anim, s);
        }
    }

    /**
     * Set by me() and used by each test that needs the home activity.
     */
    HomeActivity home;

    @Before
    public void before() throws Exception {
        setUp();
    }

    /** The 我 tab, once the start-up upgrade dialog has come. */
    private void me() throws Exception {
        home = startHome().get();
        // Waiting for the upgrade dialog first means a later getLatestDialog returns the dialog
        // the test opened, not a late-arriving upgrade dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        home.findViewById(R.id.main_bottom_third).performClick();
        waitFor(() -> home.findViewById(R.id.fragment_me_feed_back_layout) != null);
    }

    /** Taps the view and starts the screen it asks for. */
    private <T extends Activity> T open(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails fast if the click started a screen other than the expected one.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowAndClearTheCacheAndAboutShowsTheVersion() throws Exception {
        me();
        File cache = AppPathMgr.getInstance().getCacheFile();
        new File(cache, "sub").mkdirs();
        // 1024 bytes in a subfolder plus 512 at the top make 1536 bytes, which is 1.50KB; this
        // checks that the size counts nested files.
        Files.write(new File(cache, "sub/a.jpg").toPath(), new byte[1024]);
        Files.write(new File(cache, "b.gif").toPath(), new byte[512]);
        SettingActivity s = open(home, R.id.fragment_me_setting_btn, SettingActivity.class);
        assertEquals("(1.50KB)", text(s, R.id.activity_setting_clear_cache_content));
        s.findViewById(R.id.activity_setting_clear_cache_layout).performClick();
        // After clearing, the size label reads zero and the cache folder has no entries left.
        assertEquals("( 0B )", text(s, R.id.activity_setting_clear_cache_content));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPathMgr.getInstance().getCacheFile().list().length);
        AboutAppActivity about = open(s, R.id.activity_setting_about_app_layout, AboutAppActivity.class);
        assertEquals("V1.0", text(about, R.id.activity_about_app_version_text));
    }

    @Test
    public void followUsQrCodesSaveToTheAlbumAndShare() throws Exception {
        me();
        // Each row pairs a "我" tab entry with the id of the QR image in the dialog it opens.
        int[][] rows = {{R.id.fragment_me_we_chat_layout, R.id.dialog_share_qr_code_wechat_img},
                {R.id.fragment_me_wei_bo_layout, R.id.dialog_share_qr_code_sina_weibo_img}};
        File qr = new File(AppPathMgr.getInstance().getCacheFile(), "wechatQRCode.jpg");
        for (int[] row : rows) {
            // Deleting the file first means the length check proves that this round's long press
            // wrote it.
            qr.delete();
            home.findViewById(row[0]).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The long press is done only once the image is laid out.
            waitFor(() -> d.findViewById(row[1]).getWidth() > 0);
            // The insert count before the save picks out this save's MediaStore insert, because
            // inserts from earlier rounds remain in the list.
            int inserted = shadowOf(home.getContentResolver()).getInsertStatements().size();
            assertTrue(d.findViewById(row[1]).performLongClick());
            assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
            assertTrue(qr.length() > 0);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(home.getContentResolver())
                    .getInsertStatements().get(inserted).getUri());
            d.findViewById(R.id.dialog_share_qq).performClick();
            TencentCallActivity q = Robolectric.buildActivity(TencentCallActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            waitFor(q::isFinishing);
            // TencentCallActivity finishes on its own, and the QR file is deleted after that
            // share.
            assertFalse(qr.exists());
            // after the QQ share deleted it, the next share writes the file again
            d.findViewById(R.id.dialog_share_moments).performClick();
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
            // The share to moments targets the same cache path, and the file exists again.
            assertEquals(qr.getAbsolutePath(), i.getStringExtra("filePath"));
            assertTrue(qr.length() > 0);
            d.findViewById(R.id.dialog_share_weibo).performClick();
            i = shadowOf(home).getNextStartedActivity();
            assertEquals(WBShareActivity.class.getName(), i.getComponent().getClassName());
            // The flag extra selects image sharing in WBShareActivity.
            assertEquals(WBShareActivity.FLAG_SHARE_IMAGE, i.getStringExtra("flag"));
            assertTrue(new File(i.getStringExtra("filePath")).length() > 0);
            // Dismissing the dialog lets the next row's getLatestDialog return its own dialog.
            d.dismiss();
        }
    }

    @Test
    public void feedbackIsPostedFromTwoCharactersOn() throws Exception {
        // Signing in first makes the feedback carry that user.
        signIn("13800060001");
        me();
        FeedbackSuggestionActivity f = open(home, R.id.fragment_me_feed_back_layout, FeedbackSuggestionActivity.class);
        // Feedback from earlier tests stays in the server's list, so before marks where this
        // test's entry will land.
        int before = server.feedback.size();
        ((EditText) f.findViewById(R.id.activity_fankui_edt_1)).setText("好");
        // A one-character text is not posted; the before + 1 check at the end proves that only one
        // entry was sent.
        f.findViewById(R.id.activity_fankui_commit).performClick();
        ((EditText) f.findViewById(R.id.activity_fankui_edt_1)).setText("很好 & 用=");
        ((EditText) f.findViewById(R.id.activity_fankui_edt_2)).setText("qq 123");
        // "很好 & 用=" counts seven characters, spaces included, against the 200 limit.
        assertEquals("7 / 200 ", text(f, R.id.activity_fankui_edt1_length));
        f.findViewById(R.id.activity_fankui_commit).performClick();
        waitFor(f::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.feedback.size());
        Map<String, String> r = server.feedback.get(before);
        // The "&" and "=" come back unchanged, so the form encoding keeps them as part of the
        // value.
        assertEquals("很好 & 用=", r.get("content"));
        assertEquals("qq 123", r.get("contactWay"));
        assertEquals("13800060001", r.get("user"));
    }
}
