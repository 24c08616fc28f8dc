/*
 * Shows the signed-in user's collections under two tabs, single expressions and expression packs,
 * each in its own fragment inside one container. Without a current user it opens LoginActivity and
 * finishes instead of building the view. Tab clicks move the selected text and the indicator
 * image, then pass a new animated transaction to addOrShowFragment; the pack fragment is created
 * on first use. The edit button toggles isEditor and tells the adapter of the fragment in
 * currentFragment to show or hide its delete controls.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.fragment.CollectionExpressFragment;
import com.quavadex.pictureproj.fragment.CollectionExpressPackFragment;
import com.quavadex.pictureproj.vo.User;

public class CollectionActivity extends BaseActivity implements View.OnClickListener, BaseFragment.OnFragmentInteractionListener {

    private RelativeLayout tab1, tab2;
    private ImageView tab1Img, tab2Img;
    private TextView tab1Text, tab2Text;
    private ImageView backBtn;

    private TextView editorBtn;

    /**
     * True while delete controls are shown. Only the edit button flips it, and the button text
     * changes with it.
     */
    private boolean isEditor = false;

    private FragmentManager fragmentManager;
    private CollectionExpressFragment expressFragment;
    private CollectionExpressPackFragment expressPackFragment;

    /**
     * Copied from MyApplication at creation; null means no one is signed in.
     */
    private User currentUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_layout);
        currentUser = MyApplication.currentUser;
        // The view is built only for a signed-in user, so without one no click handlers or
        // fragments are set up before the activity finishes.
        if (currentUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            initView();
        }
    }

    private void initView() {
        backBtn = findViewById(R.id.activity_collection_left_icon);
        backBtn.setOnClickListener(this);
        editorBtn = findViewById(R.id.activity_collection_right_btn);
        editorBtn.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        tab1 = findViewById(R.id.activity_collection_content_tab1);
        tab1.setOnClickListener(this);
        tab1Text = findViewById(R.id.activity_collection_content_tab1_text);
        tab1Img = findViewById(R.id.activity_collection_content_tab1_img);

        tab2 = findViewById(R.id.activity_collection_content_tab2);
        tab2.setOnClickListener(this);
        tab2Text = findViewById(R.id.activity_collection_content_tab2_text);
        tab2Img = findViewById(R.id.activity_collection_content_tab2_img);

        // The expression tab is shown first: its fragment is added to the container, or only shown
        // if already added. commitAllowingStateLoss lets the commit go through even after the
        // activity state has been saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        tab1Text.setSelected(true);
        tab1Img.setVisibility(View.VISIBLE);
        tab2Img.setVisibility(View.INVISIBLE);
        if (expressFragment == null) {
            expressFragment = CollectionExpressFragment.newInstance();
        }
        if (!expressFragment.isAdded()) {
            transaction.add(R.id.activity_collection_content_view, expressFragment).commitAllowingStateLoss();
        } else {
            transaction.show(expressFragment).commitAllowingStateLoss();
        }
        // currentFragment records the visible tab; the edit button reads it to choose which
        // adapter to update.
        currentFragment = expressFragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backBtn.getId()) {
            finish();
        } else if (id == tab1.getId()) {
            initIndicator(0);
        } else if (id == tab2.getId()) {
            initIndicator(1);
        } else if (id == editorBtn.getId()) {
            // Only the visible fragment's adapter is switched, and the other keeps its setting.
            // For example, entering edit mode on tab 1 and then opening tab 2 leaves tab 2's
            // adapter as it was while the button still reads "完成".
            if (!isEditor) {
                isEditor = true;
                editorBtn.setText("完成");
                if (currentFragment instanceof CollectionExpressFragment) {
                    expressFragment.getAdapter().setIsShowDelete(true);
                }
                if (currentFragment instanceof CollectionExpressPackFragment) {
                    expressPackFragment.getAdapter().setIsShowDelete(true);
                }
            } else {
                isEditor = false;
                editorBtn.setText("编辑");
                if (currentFragment instanceof CollectionExpressFragment) {
                    expressFragment.getAdapter().setIsShowDelete(false);
                }
                if (currentFragment instanceof CollectionExpressPackFragment) {
                    expressPackFragment.getAdapter().setIsShowDelete(false);
                }
            }
        }
    }

    /**
     * Position 0 selects the expression tab and 1 the pack tab; any other value does nothing. Each
     * call starts a fresh transaction with the slide animations.
     */
    private void initIndicator(int position) {
        if (position == 0) {
            tab1Text.setSelected(true);
            tab2Text.setSelected(false);
            tab1Img.setVisibility(View.VISIBLE);
            tab2Img.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            addOrShowFragment(R.id.activity_collection_content_view, transaction, expressFragment);
        } else if (position == 1) {
            tab1Text.setSelected(false);
            tab2Text.setSelected(true);
            tab1Img.setVisibility(View.INVISIBLE);
            tab2Img.setVisibility(View.VISIBLE);

            // expressPackFragment stays null until tab 2 is first selected; the edit button
            // touches it only when it is currentFragment, so it is never used before it exists.
            if (expressPackFragment == null) {
                expressPackFragment = CollectionExpressPackFragment.newInstance();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            addOrShowFragment(R.id.activity_collection_content_view, transaction, expressPackFragment);
        }
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    /**
     * Fragment callbacks are accepted and ignored.
     */
    @Override
    public void onFragmentInteraction(Bundle data) {

    }
}
