/*
 * Shows up to two expression packs in a vertical list that cannot be pulled to refresh or load
 * more. newInstance stores the two beans as serializable arguments, initData reads them back,
 * drops any that are null and hands the rest to the adapter, and initView attaches the list view
 * to that adapter. Both initData and initView create the adapter if it is missing, so whichever
 * runs first makes it and both share one instance. notifyDataChanged swaps the list later and does
 * nothing until the adapter exists.
 */
package com.quavadex.pictureproj.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionPackWithBrowseNumAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.vo.ExpressionPackBean;

import java.util.ArrayList;

public class VerticalViewFragment extends BaseFragment {
    private static final String TAG = VerticalViewFragment.class.getSimpleName();
    private ExpressionPackWithBrowseNumAdapter adapter;
    private XRecyclerView recyclerView;

    public static VerticalViewFragment newInstance(ExpressionPackBean item1, ExpressionPackBean item2) {
        VerticalViewFragment fragment = new VerticalViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item1", item1);
        bundle.putSerializable("item2", item2);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // The keys must match those written in newInstance; a fragment made without arguments gets
        // null here and fails on the next line.
        Bundle arg = getArguments();
        ExpressionPackBean item1 = (ExpressionPackBean) arg.getSerializable("item1");
        ExpressionPackBean item2 = (ExpressionPackBean) arg.getSerializable("item2");

        if(adapter == null)
            adapter = new ExpressionPackWithBrowseNumAdapter(getActivity());

        // With both beans null the adapter receives an empty list, not null.
        ArrayList<ExpressionPackBean> _list = new ArrayList<>();
        if (item1 != null)
            _list.add(item1);
        if (item2 != null)
            _list.add(item2);

        adapter.setDatas(_list);
    }

    /**
     * Ignored before initData or initView has created the adapter, so early data is dropped rather
     * than queued.
     */
    public void notifyDataChanged(ArrayList<ExpressionPackBean> datas) {
        if (adapter != null)
            adapter.setDatas(datas);
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.fragment_vertical_view_xrecyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is fixed, so the pull-refresh and load-more features of the recycler view are
        // both switched off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.loadMoreComplete();
        if (adapter == null)
            adapter = new ExpressionPackWithBrowseNumAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_vertical_view_layout;
    }
}
