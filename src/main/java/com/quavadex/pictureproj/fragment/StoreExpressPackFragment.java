/*
 * Shows ten sample expression-pack items in a four-column grid, using the same layout resource and
 * view id as StoreExpressFragment. initView sets up the XRecyclerView and its GridLayoutManager,
 * and initData fills and attaches an ExpressionAdapter. initData therefore depends on initView
 * running first.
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

public class StoreExpressPackFragment extends BaseFragment {

    public static StoreExpressPackFragment newInstance() {
        StoreExpressPackFragment fragment = new StoreExpressPackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private XRecyclerView xRecyclerView;
    private ArrayList<ExpressionBean> pictureObjList;
    private ExpressionAdapter adapter;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Builds the list fresh on each call, with names formed from a fixed prefix plus the index
        // 0 to 9.
        pictureObjList = new ArrayList<ExpressionBean>();
        for (int i=0;i<10;i++){
            ExpressionBean obj = new ExpressionBean();
            obj.name="表情包"+i;
            pictureObjList.add(obj);
        }

        adapter = new ExpressionAdapter(getActivity());
        adapter.setDatas(pictureObjList);
        // Needs xRecyclerView to be set already; with a null view this line throws.
        xRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        xRecyclerView = rootView.findViewById(R.id.fragment_store_content_xrecycleview);

        // With four columns and ten items, the grid has three rows, the last holding two items.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),4);
        layoutManager.setAutoMeasureEnabled(true);
        xRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_store_content_layout;
    }
}
