/*
 * Robolectric tests drive the expression screens (share, save to album, collect, caption editor,
 * template editor, zoom and web pages) against the server that Config.SERVER_URL points to. Each
 * test starts from a fresh setUp and home screen. It builds the Intent the app would send, opens
 * the target activity, taps views, and reads back the Intents, toasts, MediaStore inserts and
 * cache files that result. Replies from the server come in asynchronously, so the helpers either
 * poll with waitFor or idle the main looper before checking anything. Some tests change
 * process-wide state such as Config.SERVER_URL and MyApplication.currentUser while they run.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quavadex.pictureproj.activity.*;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.vo.User;
import com.quavadex.pictureproj.widget.dialog.ShareExpressionDialog;
import com.quavadex.pictureproj.widget.stickeditor.TextStickerView;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Expressions: share, save to album, collect, P图 and template editors, zoom, web pages (SettingTest's shadow lets MediaStore.insertImage run). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1500dp", shadows = SettingTest.FdImageDecoder.class)
public class ExpressionTest {
    /**
     * Built fresh before each test and used as the Context for every Intent the tests make by
     * hand.
     */
    HomeActivity home;
    /**
     * Set by dialog() to the see-all screen that owns the share dialog, so tests can read the
     * Intents the dialog starts through that activity.
     */
    SearchCheckMoreActivity grid;

    @Before
    public void before() throws Exception {
        // Must run before startHome so the home screen comes up against the reset test state.
        setUp();
        home = startHome().get();
    }

    /** The expression at this index of a home module's first page, as the server sends it. */
    private static ExpressionBean bean(int module, int i) throws Exception {
        // Loads page 1 of the module's list on each call and parses it with Gson; an index past
        // the end of data throws, so the server's list must hold at least i+1 items.
        return new Gson().fromJson(get(Config.getDataByModuleId(module, 1)), ExpressionBeanData.class).data.get(i);
    }

    /** Starts the screen with the Intent the app sends for this expression (ExpressionAdapter). */
    private <T extends Activity> T open(Class<T> c, ExpressionBean b) {
        return open(c, new Intent(home, c).putExtra("ExpressionBean", b));
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails fast if the Intent targets another class; an Intent with no explicit component
        // throws here instead.
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and clickable on return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps the view and returns the Intent it started. */
    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // The click runs synchronously, and getNextStartedActivity consumes the queued Intent; it
        // returns null when the click started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the next started Intent (sent once a server reply has come). */
    private static Intent next(Activity a) throws Exception {
        // peek does not consume, so the poll can repeat until an Intent is queued; only then is it
        // taken off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean shown(View img) {
        // A null view counts as not shown; a non-null view that is not an ImageView throws
        // ClassCastException.
        return img != null && ((ImageView) img).getDrawable() != null;
    }

    /** The views under v with this id, in layout order. */
    private static List<View> all(View v, int id, List<View> out) {
        // Pre-order walk: a matching parent is added before any matching children, which keeps the
        // indexes used by the tests in on-screen order.
        if (v.getId() == id) out.add(v);
        // The instanceof test in the loop condition stops the walk at leaf views, so they are
        // visited once and never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /** Opens the share dialog of this 熊猫头 expression from the search see-all grid. */
    private Dialog dialog(String name) throws Exception {
        // The assignment to the field happens first, so callers can later pass grid to next().
        SearchCheckMoreActivity m = grid = open(SearchCheckMoreActivity.class, new Intent(home, SearchCheckMoreActivity.class).putExtra("word", "熊猫头"));
        // The grid fills from a server search, so the test waits until the item's title text is on
        // screen before looking for its image.
        waitFor(() -> visibleTexts(m).contains(name));
        beside(m.getWindow().getDecorView(), name, R.id.item_image_imageView).performClick();
        // Clicking the item shows the share dialog, which is fetched as the most recent dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's buttons only act once the image has a drawable, so the wait comes before
        // the dialog is returned.
        waitFor(() -> shown(d.findViewById(R.id.dialog_share_expression_image)));
        return d;
    }

    private static int icon(Activity a, int id) {
        // Robolectric records which resource a drawable was inflated from, so the icon can be
        // compared with R.drawable ids rather than pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the server holds the expression in the user's collection. */
    private static boolean collected(User u, int id) throws Exception {
        // A plain substring match on the raw JSON reply; any other spacing or value of isCollect
        // counts as not collected.
        return get(Config.getObjectInfoUrl(2, id), u).contains("\"isCollect\":1");
    }

    private static Bitmap draw(View v) {
        // Sized from the view's laid-out size; a view with zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Exact ARGB match, so the colour passed in must carry its alpha byte (0xff for opaque), and
     * the scan stops at the first hit.
     */
    private static boolean has(Bitmap b, int colour) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == colour) return true;
        return false;
    }

    private static File cached(String name) throws Exception {
        File f = new File(AppPathMgr.getInstance().getCacheFile(), name);
        // Files.copy without REPLACE_EXISTING throws if the file already exists, so each name can
        // be cached only once while the cache folder holds it.
        Files.copy(new URL(Config.SERVER_URL + "img/" + name).openStream(), f.toPath());
        return f;
    }

    private static String head(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), 0, 4, "ISO-8859-1");
    }

    @Test
    public void shareOneExpressionToWeChatMomentsAndQQ() throws Exception {
        // bean(1, 0) is a still image, since its shares carry the IMAGE flags and a .jpg cache
        // file.
        ShareImageActivity s = open(ShareImageActivity.class, bean(1, 0));
        waitFor(() -> shown(s.findViewById(R.id.activity_share_image_image)));
        Intent i = tap(s, R.id.activity_share_image_share_wechat);
        assertEquals(WXEntryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION, i.getStringExtra("WXEntryActivity"));
        File f = new File(i.getStringExtra("filePath"));
        assertEquals(AppPathMgr.getInstance().getCacheFile(), f.getParentFile());
        // The image is written to the app cache as bitmapCache<digits>.jpg before the Intent is
        // sent, so the file is already non-empty here.
        assertTrue(f.getName().matches("bitmapCache\\d+\\.jpg") && f.length() > 0);
        i = tap(s, R.id.activity_share_image_share_moments);
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
        // The timeline share reuses the same cache path that the session share wrote.
        assertEquals(f.getPath(), i.getStringExtra("filePath"));
        i = tap(s, R.id.activity_share_image_share_qq);
        assertEquals(TencentCallActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("FLAG_SHARE_IMAGE", i.getStringExtra("TencentCallActivity"));
        assertEquals(f.getPath(), i.getStringExtra("filePath"));
        // Running the QQ bridge activity does the share; the wait below shows that it deletes the
        // shared file and then shows 分享成功.
        open(TencentCallActivity.class, i);
        waitFor(() -> !f.exists());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After that deletion the share button writes the image out again instead of passing on a
        // stale path.
        File again = new File(tap(s, R.id.activity_share_image_share_wechat).getStringExtra("filePath"));
        assertTrue(again.length() > 0);

        // The second half goes through the grid's share dialog, whose item is an animated GIF.
        Dialog d = dialog("熊猫头跳舞");
        d.findViewById(R.id.dialog_share_expression_image_moments).performClick();
        // The dialog starts its Intents through the grid activity, and only after the file is
        // ready, so the test waits on grid.
        i = next(grid);
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
        File gif = new File(i.getStringExtra("filePath"));
        assertTrue(gif.getName().endsWith(".gif"));
        // The cached file must start with the GIF signature, showing the animated bytes were kept
        // rather than re-encoded as a still image.
        assertEquals("GIF8", head(gif));
        d.findViewById(R.id.dialog_share_expression_image_qq).performClick();
        i = next(grid);
        assertEquals("FLAG_SHARE_GIF", i.getStringExtra("TencentCallActivity"));
        assertEquals(gif.getPath(), i.getStringExtra("filePath"));
    }

    @Test
    public void saveExpressionToAlbum() throws Exception {
        // the image (one that no other test opens) shows unharmed when its screen opens again after being closed
        Intent intent = new Intent(home, ShareImageActivity.class).putExtra("ExpressionBean", bean(1, 4));
        ActivityController<ShareImageActivity> closed = Robolectric.buildActivity(ShareImageActivity.class, intent).setup();
        waitFor(() -> shown(closed.get().findViewById(R.id.activity_share_image_image)));
        // Drives the first screen through its full teardown before the same Intent opens a second
        // one.
        closed.pause().stop().destroy();
        ShareImageActivity s = open(ShareImageActivity.class, intent);
        waitFor(() -> shown(s.findViewById(R.id.activity_share_image_image)));
        ImageView img = s.findViewById(R.id.activity_share_image_image);
        // The second screen's bitmap must still be usable after the first screen was destroyed.
        assertFalse(((BitmapDrawable) img.getDrawable()).getBitmap().isRecycled());
        s.findViewById(R.id.activity_share_image_share_download).performClick();
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        // Robolectric records every ContentResolver insert; the first one must be the image insert
        // made by MediaStore.insertImage.
        List<InsertStatement> in = shadowOf(s.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, in.get(0).getUri());
        // The MediaStore display name is the cache file's name, which ties the insert back to the
        // file checked on the next line.
        String name = in.get(0).getContentValues().getAsString("_display_name");
        assertTrue(name.matches("bitmapCache\\d+\\.jpg"));
        assertTrue(new File(AppPathMgr.getInstance().getCacheFile(), name).length() > 0);

        Dialog d = dialog("熊猫头跳舞");
        // Clears the first save's toast so the assert below can only pass on a toast from the
        // dialog's save.
        ShadowToast.reset();
        d.findViewById(R.id.dialog_share_expression_image_download).performClick();
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        in = shadowOf(s.getContentResolver()).getInsertStatements();
        // One insert from the share screen and one from the dialog, read back in the order they
        // were made.
        assertEquals(2, in.size());
        assertEquals("GIF8", head(new File(AppPathMgr.getInstance().getCacheFile(), in.get(1).getContentValues().getAsString("_display_name"))));
    }

    @Test
    public void nothingIsSharedOrSavedBeforeTheImageLoads() throws Exception {
        ExpressionBean b = bean(2, 0);
        // Points the image at a file the server does not serve, so the image never loads and no
        // button can act.
        b.url = Config.SERVER_URL + "files/missing.gif";
        // Takes the server's lock while clearing, so the check at the end only sees requests made
        // during this test.
        synchronized (server) {
            server.accessLog.clear();
        }
        ShareImageActivity s = open(ShareImageActivity.class, b);
        // Builds the dialog by hand around the changed bean, since the grid would give it the
        // server's real URL.
        ShareExpressionDialog d = new ShareExpressionDialog(s);
        d.setExpressionBean(b);
        d.show();
        for (int id : new int[]{R.id.dialog_share_expression_image_wechat, R.id.dialog_share_expression_image_moments,
                R.id.dialog_share_expression_image_qq, R.id.dialog_share_expression_image_download})
            d.dialogView.findViewById(id).performClick();
        for (int id : new int[]{R.id.activity_share_image_share_wechat, R.id.activity_share_image_share_moments,
                R.id.activity_share_image_share_qq, R.id.activity_share_image_share_download})
            s.findViewById(id).performClick();
        // Gives any background work time to finish, then runs everything queued on the main
        // looper, so a late share or toast would show up in the asserts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertNotEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        // No request under app/share may reach the server while the image is not loaded.
        assertFalse(server.accessLog.toString().contains("app/share"));
    }

    @Test
    public void collectExpressionTogglesOnTheServer() throws Exception {
        User u = signIn("13800040001").data;
        ExpressionBean b = bean(1, 0);
        ShareImageActivity s = open(ShareImageActivity.class, b);
        s.findViewById(R.id.activity_share_image_share_collect).performClick();
        // The icon only changes after the server answers, so the test polls for the drawable id.
        waitFor(() -> icon(s, R.id.activity_share_image_collect_img) == R.drawable.icon_collected_big);
        assertTrue(collected(u, b.id));
        // A new screen for the same bean must read the collected state back from the server.
        ShareImageActivity s2 = open(ShareImageActivity.class, b);
        waitFor(() -> icon(s2, R.id.activity_share_image_collect_img) == R.drawable.icon_collected_big);
        s2.findViewById(R.id.activity_share_image_share_collect).performClick();
        waitFor(() -> icon(s2, R.id.activity_share_image_collect_img) == R.drawable.icon_collect_big);
        assertFalse(collected(u, b.id));
        // Clearing the signed-in user makes the next collect tap start the login screen instead of
        // calling the server.
        MyApplication.currentUser = null;
        Intent i = tap(s2, R.id.activity_share_image_share_collect);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("LOGIN_ACTION", i.getStringExtra("LOGIN_ACTION"));
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the bitmap comparisons and
     * pixel scans below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pTuEditorDrawsCaptionFontAndColoursAndSaves() throws Exception {
        PTuEditorActivity p = open(PTuEditorActivity.class, bean(1, 1));
        ViewGroup box = p.findViewById(R.id.activity_p_tu_stickerEdit_container);
        // The sticker is the container's second child; the test reads its text directly to see
        // what is drawn.
        TextStickerView st = (TextStickerView) box.getChildAt(1);
        assertEquals("我不听", ((EditText) p.findViewById(R.id.activity_p_tu_edittext)).getText().toString());
        assertEquals("我不听", st.getText());
        // Tapping a preset caption replaces the sticker text.
        find(p.getWindow().getDecorView(), "就这").performClick();
        assertEquals("就这", st.getText());
        ((EditText) p.findViewById(R.id.activity_p_tu_edittext)).setText("  我太难了 ");
        // Text typed into the EditText reaches the sticker with its leading and trailing spaces
        // trimmed.
        assertEquals("我太难了", st.getText());
        // each of the four fonts draws the Chinese caption its own way
        List<Bitmap> drawn = new ArrayList<>();
        for (String font : new String[]{"字体样式一", "字体样式二", "字体样式三", "字体样式四"}) {
            find(p.getWindow().getDecorView(), font).performClick();
            Bitmap b = draw(box);
            // Each new render must differ from every earlier one; the font name is the failure
            // message.
            for (Bitmap other : drawn) assertFalse(font, b.sameAs(other));
            drawn.add(b);
        }
        // Picks the third text colour swatch, in layout order.
        all(p.getWindow().getDecorView(), R.id.item_editor_text_color_content, new ArrayList<>()).get(2).performClick();
        // the background list starts on the transparent swatch, the background it reports
        List<View> rings = all(p.getWindow().getDecorView(), R.id.item_editor_text_bg_content_choose, new ArrayList<>());
        // Ten background swatches; only the ring of the last one (index 9) is visible at first.
        assertEquals(10, rings.size());
        assertEquals(View.INVISIBLE, rings.get(0).getVisibility());
        assertEquals(View.VISIBLE, rings.get(9).getVisibility());
        // Picks the second background swatch.
        all(p.getWindow().getDecorView(), R.id.item_editor_text_bg_content, new ArrayList<>()).get(1).performClick();
        Bitmap b = draw(box);
        // After both picks the drawn box must hold both fully opaque 0xffff0000 and fully opaque
        // 0xff000000 pixels.
        assertTrue(has(b, 0xffff0000) && has(b, 0xff000000));
        Intent i = tap(p, R.id.activity_p_tu_save);
        File f = new File(i.getStringExtra("filePath"));
        assertEquals(AppPathMgr.getInstance().getCacheFile(), f.getParentFile());
        // Saving writes the picture into the app cache before the Intent is sent, and the file
        // must start with the two bytes checked here.
        assertTrue(head(f).startsWith("\u00ff\u00d8"));

        PTuEditorFinishActivity fin = open(PTuEditorFinishActivity.class, i);
        assertTrue(visibleTexts(fin).contains("熊猫头配文"));
        assertTrue(shown(fin.findViewById(R.id.activity_p_tu_finish_image)));
        TencentCallActivity qq = open(TencentCallActivity.class, tap(fin, R.id.activity_p_tu_finish_share_qq));
        // The QQ bridge finishes itself after sharing, and by then it has deleted the file.
        waitFor(qq::isFinishing);
        assertFalse(f.exists());
        // the QQ share deleted the file; the other buttons write it again
        i = tap(fin, R.id.activity_p_tu_finish_share_moments);
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
        // The timeline share writes the picture again to the same path.
        assertEquals(f.getPath(), i.getStringExtra("filePath"));
        assertTrue(head(f).startsWith("\u00ff\u00d8"));
        fin.findViewById(R.id.activity_p_tu_finish_share_download).performClick();
        assertEquals("保存相册成功", ShadowToast.getTextOfLatestToast());
        // The album save inserts the same cache file name that the share used.
        assertEquals(f.getName(), shadowOf(fin.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
    }

    @Test
    public void templateEditorUploadsPhotoAndOpensTheRenderedPicture() throws Exception {
        ExpressionBean b = bean(1, 2);
        UpdateEditorActivity u = open(UpdateEditorActivity.class, b);
        ViewGroup rows = u.findViewById(R.id.activity_update_add_editor_layout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.widget_drop_edit_text_edit)).setText("加班");
        rows.getChildAt(1).findViewById(R.id.widget_drop_edit_text_icon).performClick();
        // Picking the second preset from the drop-down fills row 1 with 难过.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("难过", ((EditText) rows.getChildAt(1).findViewById(R.id.widget_drop_edit_text_edit)).getText().toString());
        View slot = rows.getChildAt(2).findViewById(R.id.item_editor_image_btn);
        slot.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_album_btn).performClick();
        // The album choice starts MyTakePhotoActivity for a result with the album flag and a crop
        // width of 200.
        IntentForResult r = shadowOf(u).getNextStartedActivityForResult();
        assertEquals("FLAG_TAKE_ALBUM", r.intent.getStringExtra("flag"));
        assertEquals(200, r.intent.getIntExtra("cropWidth", 0));
        MyTakePhotoActivity t = open(MyTakePhotoActivity.class, r.intent);
        File photo = cached("album.jpg");
        // Answers the picker that MyTakePhotoActivity started with a local file, as a gallery app
        // would.
        shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        File crop = new File(shadowOf(t).getResultIntent().getStringExtra("path"));
        // The crop comes out 200 pixels high, matching cropWidth.
        assertEquals(200, BitmapFactory.decodeFile(crop.getPath()).getHeight());
        // Keeps the cropped bytes so the upload can be compared byte for byte with what the server
        // stores.
        byte[] sent = Files.readAllBytes(crop.toPath());
        // a failed upload leaves the slot empty, and 生成 goes on without it
        String base = Config.SERVER_URL;
        // A wrong base URL makes the upload fail; the real value is put back once the failure
        // toast appears.
        Config.SERVER_URL = base + "none/";
        shadowOf(u).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));
        Config.SERVER_URL = base;
        u.findViewById(R.id.activity_update_save_btn).performClick();
        // 生成 still starts a screen with the slot empty; next() consumes that Intent.
        next(u);
        // Delivers the same crop again, now with the working URL, so the upload succeeds.
        shadowOf(u).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        waitFor(() -> slot.getContentDescription() != null);
        // The uploaded name is stored in the slot's content description, in the form
        // u<digits>.jpg.
        assertTrue(slot.getContentDescription().toString().matches("u\\d+\\.jpg"));
        assertArrayEquals(sent, new URL(Config.SERVER_URL + "files/" + slot.getContentDescription()).openStream().readAllBytes());
        // The local crop is deleted once it has been uploaded.
        assertFalse(crop.exists());
        // Drops anything queued so that next() waits for the Intent from this second 生成.
        shadowOf(u).clearNextStartedActivities();
        u.findViewById(R.id.activity_update_save_btn).performClick();
        ShareImageActivity s = open(ShareImageActivity.class, next(u));
        ExpressionBean made = (ExpressionBean) s.getIntent().getSerializableExtra("ExpressionBean");
        assertEquals(b.id, made.id);
        // The rendered picture is a new m<digits>.png on the server, while the bean keeps the
        // template's id.
        assertTrue(made.url.matches(Config.SERVER_URL + "files/m\\d+\\.png"));
        assertTrue(visibleTexts(s).contains("熊猫头模板"));
        waitFor(() -> shown(s.findViewById(R.id.activity_share_image_image)));
        // The collect button is hidden for a rendered picture.
        assertEquals(View.GONE, s.findViewById(R.id.activity_share_image_share_collect).getVisibility());
    }

    @Test
    public void zoomShowsTheLocalOrRemoteImage() throws Exception {
        File jpg = cached("bitmapCache1.jpg");
        PTuEditorFinishActivity fin = open(PTuEditorFinishActivity.class, new Intent(home, PTuEditorFinishActivity.class)
                .putExtra("filePath", jpg.getPath()).putExtra("title", "熊猫头配文"));
        Intent i = tap(fin, R.id.activity_p_tu_finish_image);
        // A local file is passed to the zoom screen as its path in the URL extra.
        assertEquals(jpg.getPath(), i.getStringExtra("URL"));
        ZoomImageviewActivity z = open(ZoomImageviewActivity.class, i);
        waitFor(() -> shown(z.findViewById(R.id.fragment_zoom_image_imageView)));
        z.findViewById(R.id.fragment_zoom_image_imageView).performClick();
        // One tap on the zoomed image closes the zoom screen.
        assertTrue(z.isFinishing());
        ExpressionBean b = bean(1, 2);
        i = tap(open(UpdateEditorActivity.class, b), R.id.activity_update_tu_image);
        assertEquals(ZoomImageviewActivity.class.getName(), i.getComponent().getClassName());
        // On the template screen the image tap passes the template's remote URL instead.
        assertEquals(b.url, i.getStringExtra("URL"));
    }

    @Test
    public void webPagesLoad() throws Exception {
        SettingActivity s = open(SettingActivity.class, new Intent(home, SettingActivity.class));
        WebViewActivity w = open(WebViewActivity.class, tap(s, R.id.activity_setting_agreement_layout));
        assertTrue(visibleTexts(w).contains("用户协议"));
        // The settings row opens the agreement page at a fixed address.
        assertEquals("https://agreement.example/html/user-agreement", shadowOf((WebView) w.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl());
        ExpressionBean b = bean(1, 3);
        WebViewActiveActivity a = open(WebViewActiveActivity.class, b);
        assertTrue(visibleTexts(a).contains("斗图大赛"));
        // A bean opened on WebViewActiveActivity loads its url as a page.
        assertEquals(b.url, shadowOf((WebView) a.findViewById(R.id.activity_web_view_webView)).getLastLoadedUrl());
    }

    @Test
    public void gifOnTheShareScreenGoesToWeChatMomentsAndQQ() throws Exception {
        // bean(2, 0) is a GIF, so the share screen uses the GIF flags.
        ShareImageActivity s = open(ShareImageActivity.class, bean(2, 0));
        waitFor(() -> shown(s.findViewById(R.id.activity_share_image_image)));
        Intent i = tap(s, R.id.activity_share_image_share_wechat);
        assertNotNull(i);
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_SESSION, i.getStringExtra("WXEntryActivity"));
        File gif = new File(i.getStringExtra("filePath"));
        assertEquals("GIF8", head(gif));
        // Deleting each file before the next tap shows that every button writes its own GIF again
        // rather than reusing an earlier file.
        gif.delete();
        i = tap(s, R.id.activity_share_image_share_moments);
        assertEquals(WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_TIMELINE, i.getStringExtra("WXEntryActivity"));
        assertEquals("GIF8", head(new File(i.getStringExtra("filePath"))));
        new File(i.getStringExtra("filePath")).delete();
        i = tap(s, R.id.activity_share_image_share_qq);
        assertEquals(TencentCallActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("GIF8", head(new File(i.getStringExtra("filePath"))));
    }

    @Test
    public void templateNeedsEveryValueBeforeAsking() throws Exception {
        UpdateEditorActivity u = open(UpdateEditorActivity.class, bean(1, 2));
        ViewGroup rows = u.findViewById(R.id.activity_update_add_editor_layout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.widget_drop_edit_text_edit)).setText("加班");
        u.findViewById(R.id.activity_update_save_btn).performClick();
        // One empty text row blocks 生成 with 请输入内容 before anything is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // with every text filled, the photo slot still lacks its value
        ((EditText) rows.getChildAt(1).findViewById(R.id.widget_drop_edit_text_edit)).setText("摸鱼");
        // Clears the last toast so the second assert needs a new one.
        ShadowToast.reset();
        u.findViewById(R.id.activity_update_save_btn).performClick();
        // The empty photo slot alone still blocks 生成.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsCroppedToTheSlotAndBackingOutReturnsNoPath() throws Exception {
        UpdateEditorActivity u = open(UpdateEditorActivity.class, bean(1, 2));
        ((ViewGroup) u.findViewById(R.id.activity_update_add_editor_layout)).getChildAt(2).findViewById(R.id.item_editor_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_camera_btn).performClick();
        Intent take = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals("FLAG_TAKE_PHOTO", take.getStringExtra("flag"));
        MyTakePhotoActivity t = open(MyTakePhotoActivity.class, take);
        Intent cam = shadowOf(t).getNextStartedActivityForResult().intent;
        // The camera is asked to write into the URI in EXTRA_OUTPUT rather than to return the
        // image in the result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // Writes a photo into that URI, as a camera app would.
        try (OutputStream o = t.getContentResolver().openOutputStream((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(cached("camera.jpg").toPath(), o);
        }
        // The camera result carries no data; the activity reads the photo back from the output
        // URI.
        shadowOf(t).receiveResult(cam, Activity.RESULT_OK, null);
        Bitmap crop = BitmapFactory.decodeFile(shadowOf(t).getResultIntent().getStringExtra("path"));
        assertEquals(200, crop.getWidth());
        // Camera photos are cropped to a square of 200 by 200.
        assertEquals(200, crop.getHeight());
        t = open(MyTakePhotoActivity.class, take);
        // Cancels whatever the second run started; the activity then finishes with RESULT_CANCELED
        // and no result Intent, so no path is returned.
        shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getResultIntent());
    }
}
