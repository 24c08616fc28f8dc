/*
 * Hosts three tab pages in one FrameLayout and switches between them when a tab TextView is
 * clicked. initView shows the loading state, wires each tab's click listener to this fragment and
 * opens the first tab. initData switches the status view to its content state. Each page fragment
 * is created and added on first selection only. Later selections hide every page that exists and
 * show the chosen one, so each page keeps its views and state across switches.
 */
package com.quavadex.pictureproj.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseFragment;

public class StoreMainFragment extends BaseFragment implements View.OnClickListener{


    public static StoreMainFragment newInstance() {
        StoreMainFragment fragment = new StoreMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListener() {

    }

    private static final String TAG = "StoreMainFragment";

    @Override
    protected void initData() {
        // Ends the loading state that initView started, so the tab content becomes visible.
        multipleStatusView.showContent();

    }

    private MultipleStatusView multipleStatusView;
    /**
     * Each page stays null until its tab is first selected. A non-null value means the page was
     * already added to the child fragment manager.
     */
    private StoreExpressFragment expressFragment;
    private StoreExpressPackFragment expressPackFragment;
    private StoreExpressMyProductionFragment myProductionFragment;
    private TextView tab1,tab2,tab3;

    /**
     * Both fields are overwritten on every setSelect call. The transaction is only valid until its
     * commit at the end of that call.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected void initView() {
        multipleStatusView = rootView.findViewById(R.id.fragment_home_3_MultipleStatusView);
        // Shows a loading state until initData calls showContent.
        multipleStatusView.showLoading();
        tab1 = rootView.findViewById(R.id.fragment_home_3_content_tab1);
        tab1.setOnClickListener(this);
        tab2 = rootView.findViewById(R.id.fragment_home_3_content_tab2);
        tab2.setOnClickListener(this);
        tab3 = rootView.findViewById(R.id.fragment_home_3_content_tab3);
        tab3.setOnClickListener(this);

        // Opens the first tab at once, so a page is always attached after initView.
        setSelect(0);
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_home_3_layout;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by its resource id against each tab. A click on any other view
        // falls through and changes nothing.
        if (v.getId()==tab1.getId()){
            setSelect(0);
        }else if (v.getId()==tab2.getId()){
           setSelect(1);
        }else if (v.getId()==tab3.getId()){
           setSelect(2);
        }
    }

    /**
     * 设置选中的tab
     *
     * @param index
     */
    private void setSelect(int index) {
        // Uses the child fragment manager because the pages live inside this fragment's layout,
        // not the activity's.
        manager = getChildFragmentManager();
        transaction = manager.beginTransaction();
        // Hides every existing page first, so only the page chosen below is visible once the
        // transaction commits. For example, going from tab 0 to tab 1 the first time hides
        // expressFragment and adds expressPackFragment.
        hideFragment(transaction);
        switch (index) {
            case 0:
                // On first selection the page is created and added, which also shows it.
                // Afterwards it is only shown again, not re-added.
                if (expressFragment == null) {
                    expressFragment = StoreExpressFragment.newInstance();
                    transaction.add(R.id.fragment_home_3_content_FrameLayout, expressFragment);
                } else {
                    transaction.show(expressFragment);
                }
                break;
            case 1:
                if (expressPackFragment == null) {
                    expressPackFragment = StoreExpressPackFragment.newInstance();
                    transaction.add(R.id.fragment_home_3_content_FrameLayout, expressPackFragment);
                } else {
                    transaction.show(expressPackFragment);
                }
                break;
            case 2:
                if (myProductionFragment == null) {
                    myProductionFragment = StoreExpressMyProductionFragment.newInstance();
                    transaction.add(R.id.fragment_home_3_content_FrameLayout, myProductionFragment);
                } else {
                    transaction.show(myProductionFragment);
                }
                break;
            // An index outside 0 to 2 commits a transaction that only hides pages, so no page
            // remains visible.
            default:
                break;
        }
        // Hides, adds and shows are applied together only when this commit runs.
        transaction.commit();
    }

    /**
     * 当选中其中一个tab时，隐藏所有fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Null checks skip pages that have never been selected, since those were never added to
        // the transaction's manager.
        if (expressFragment != null) {
            transaction.hide(expressFragment);
        }
        if (expressPackFragment != null) {
            transaction.hide(expressPackFragment);
        }
        if (myProductionFragment != null) {
            transaction.hide(myProductionFragment);
        }

    }

}
