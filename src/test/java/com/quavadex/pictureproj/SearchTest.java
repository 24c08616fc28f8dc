/*
 * Robolectric tests of the search screens: hot tags, suggestions while typing, saved history,
 * result and no-match panels, and the "see all" paging screen. The tests set the box text directly
 * so that the activity's own text handling drives which panel shows. search() waits for the
 * suggestion panel before tapping search and then waits for either the success or the failure
 * panel. Search history is read back from PrefMgr under the same key the screen writes to.
 */
package com.quavadex.pictureproj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.activity.SearchCheckMoreActivity;
import com.quavadex.pictureproj.activity.SearchResultActivity;
import com.quavadex.pictureproj.mgr.PrefMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import static com.quavadex.pictureproj.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class SearchTest {
    @Before
    public void before() throws Exception {
        setUp();
    }

    private static SearchResultActivity open() {
        // Starts a fresh search screen with an explicit intent, the same way a tap from home would
        // start it.
        return Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)).setup().get();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static void type(Activity a, String text) throws Exception {
        ((EditText) a.findViewById(R.id.activity_search_tag_search_edit)).setText(text);
    }

    private static Set<String> history() {
        // Returns null while no search has been saved, which several tests assert.
        return PrefMgr.getInstance(RuntimeEnvironment.getApplication()).getSetList("KEY_SEARCH_HISTORY");
    }

    /** From a panel other than the suggestions: types the word, waits for its suggestions and taps search. */
    private static void search(Activity a, String word) throws Exception {
        type(a, word);
        // Waiting for the suggestion panel first means the search starts from a known panel, and
        // the following wait cannot be satisfied by a previous result.
        waitFor(() -> shown(a, R.id.view_search_result_association_layout));
        a.findViewById(R.id.activity_search_tag_search_btn).performClick();
        waitFor(() -> shown(a, R.id.view_search_result_success_layout) || shown(a, R.id.view_search_result_failure_layout));
    }

    @Test
    public void searchPageFromHomeShowsHotTagsSuggestionsAndHistory() throws Exception {
        HomeActivity home = startHome().get();
        // The search bar may not exist until the home layout is inflated, so the test waits before
        // clicking it.
        waitFor(() -> home.findViewById(R.id.main_search_layout) != null);
        home.findViewById(R.id.main_search_layout).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
        waitFor(() -> find(a.findViewById(R.id.activity_search_tag_hot_tabLayout), "熊猫头") != null);

        // Typing a word shows its suggestions and hides the tag panel; clearing the box brings the
        // tags back.
        type(a, "熊猫");
        waitFor(() -> find(a.findViewById(R.id.view_search_result_association_layout), "熊猫头微笑") != null);
        assertFalse(shown(a, R.id.view_search_result_tag_layout));
        type(a, "");
        assertTrue(shown(a, R.id.view_search_result_tag_layout));

        search(a, "萌宠");
        assertTrue(history().contains("萌宠"));
        // A newly opened screen must list the saved word in its history tags, so the history
        // outlives the screen that wrote it.
        SearchResultActivity again = open();
        assertNotNull(find(again.findViewById(R.id.activity_search_tag_history_tabLayout), "萌宠"));
    }

    @Test
    public void resultsShowExpressionsAndMaterialsAndSeeAllPagesTheWord() throws Exception {
        SearchResultActivity a = open();
        search(a, "熊猫头");
        View ok = a.findViewById(R.id.view_search_result_success_layout);
        // Each expected title is passed as the assertion message, so a failure names the missing
        // item.
        for (String s : new String[]{"熊猫头微笑", "熊猫头跳舞", "熊猫头配文", "熊猫头模板"}) assertNotNull(s, find(ok, s));

        a.findViewById(R.id.activity_search_result_success_expression_check_all).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchCheckMoreActivity.class.getName(), i.getComponent().getClassName());
        // The "see all" screen receives the searched word as the "word" extra.
        assertEquals("熊猫头", i.getStringExtra("word"));
        SearchCheckMoreActivity m = Robolectric.buildActivity(SearchCheckMoreActivity.class, i).setup().get();
        waitFor(() -> visibleTexts(m).contains("熊猫头跳舞"));
        List<String> t = visibleTexts(m);
        // The see-all list pages through expression results only, so "熊猫头配文" from the search
        // results is absent.
        assertTrue(t.contains("熊猫头微笑") && t.contains("熊猫头生气") && !t.contains("熊猫头配文"));
        beside(m.getWindow().getDecorView(), "熊猫头跳舞", R.id.item_image_imageView).performClick();
        // Tapping an item opens a sharing dialog and not a new screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "朋友圈"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void seeAllLoadsMoreAgainAfterAFailedTry() throws Exception {
        // Runs the shared load-more-after-failure check on the see-all list at a phone height,
        // where reaching the end needs scrolling.
        loadMoreAgainAfterAFailure(Robolectric.buildActivity(SearchCheckMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchCheckMoreActivity.class).putExtra("word", "熊猫头"))
                .setup().get().findViewById(R.id.activity_search_check_more_XRecyclerView));
    }

    @Test
    public void noMatchShowsRecommendations() throws Exception {
        SearchResultActivity a = open();
        // A first successful search fills the success panel, so the miss afterwards proves that
        // the panel is hidden again and recommendations are shown.
        search(a, "金馆长");
        search(a, "没有这种表情");
        assertFalse(shown(a, R.id.view_search_result_success_layout));
        View fail = a.findViewById(R.id.view_search_result_failure_layout);
        assertNotNull(find(fail, "斗图大赛"));
    }

    @Test
    public void emptyBoxIsNotSearchedAndTagTapOnlyFillsTheBox() throws Exception {
        SearchResultActivity a = open();
        View hot = a.findViewById(R.id.activity_search_tag_hot_tabLayout);
        waitFor(() -> find(hot, "熊猫头") != null);
        a.findViewById(R.id.activity_search_tag_search_btn).performClick();
        // Searching with an empty box stores no history.
        assertNull(history());

        find(hot, "熊猫头").performClick();
        // Tapping a hot tag only fills the box: suggestions appear, but no search runs and no
        // history is saved.
        assertEquals("熊猫头", ((EditText) a.findViewById(R.id.activity_search_tag_search_edit)).getText().toString());
        waitFor(() -> find(a.findViewById(R.id.view_search_result_association_layout), "熊猫头跳舞") != null);
        assertFalse(shown(a, R.id.view_search_result_success_layout));
        assertNull(history());
    }

    @Test
    public void suggestionTapSearchesThatSuggestion() throws Exception {
        SearchResultActivity a = open();
        type(a, "柴犬");
        waitFor(() -> find(a.findViewById(R.id.view_search_result_association_layout), "柴犬委屈") != null);
        // Tapping a suggestion searches that exact text, so a result for the same word that does
        // not match the suggestion, such as "柴犬微笑", stays out.
        find(a.findViewById(R.id.view_search_result_association_layout), "柴犬委屈").performClick();
        waitFor(() -> shown(a, R.id.view_search_result_success_layout));
        View ok = a.findViewById(R.id.view_search_result_success_layout);
        assertNotNull(find(ok, "柴犬委屈"));
        assertNull(find(ok, "柴犬微笑"));
        // This search has no material results, so the material section is hidden.
        assertFalse(shown(a, R.id.activity_search_result_success_material_layout));
        assertTrue(history().contains("柴犬委屈"));
        // 查看全部 pages the search on screen, not the half-typed box text
        a.findViewById(R.id.activity_search_result_success_expression_check_all).performClick();
        assertEquals("柴犬委屈", shadowOf(a).getNextStartedActivity().getStringExtra("word"));
    }
}
