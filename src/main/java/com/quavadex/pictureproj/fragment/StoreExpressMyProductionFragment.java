/*
 * Fills a two-column grid with ten placeholder ExpressionBean entries, named "制作表情0" through
 * "制作表情9", and shows them through ExpressionAdapter. initView finds the XRecyclerView and gives it
 * a grid layout manager. initData then builds the list and attaches the adapter, so it relies on
 * initView having run first.
 */
package com.quavadex.pictureproj.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.vo.ExpressionBean;

import java.util.ArrayList;

public class StoreExpressMyProductionFragment extends BaseFragment {
    private XRecyclerView xRecyclerView;
    private ExpressionAdapter adapter;
    private ArrayList<ExpressionBean> pictureObjList;

    /**
     * The arguments bundle stays empty and nothing in this fragment reads it.
     */
    public static StoreExpressMyProductionFragment newInstance() {
        StoreExpressMyProductionFragment fragment = new StoreExpressMyProductionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // A new list is built on each call, so running initData again replaces the entries instead
        // of adding ten more.
        pictureObjList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ExpressionBean obj = new ExpressionBean();
            obj.name = "制作表情" + i;
            pictureObjList.add(obj);
        }
        adapter = new ExpressionAdapter(getActivity());
        adapter.setDatas(pictureObjList);
        xRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void initView() {
        xRecyclerView =  rootView.findViewById(R.id.fragment_store_content_xrecycleview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);  // 2列竖向
        // Lets the grid measure itself from its items.
        gridLayoutManager.setAutoMeasureEnabled(true);
        xRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_store_content_layout;
    }

}
