/*
 * Shows the user's collected expressions in a four-column grid with pull-to-refresh and load-more,
 * fetched page by page from a remote endpoint. initView builds the list and adapter, initData asks
 * for the first page, and the list's onRefresh and onLoadMore callbacks ask for later pages
 * through initRemoteData. The shared offSet field holds the next page number: refresh resets it to
 * 1, and each successful response moves it up by one. A good response replaces the adapter's items
 * on refresh and appends to them on load more. Any failure shows a toast and stops both loading
 * indicators.
 */
package com.quavadex.pictureproj.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;

import java.util.ArrayList;

public class CollectionExpressFragment extends BaseFragment  implements XRecyclerView.LoadingListener {

    private XRecyclerView xRecyclerView;

    private ExpressionAdapter adapter;

    /**
     * Holds only the items of the latest successful page; it is cleared before each page is copied
     * in and is then handed to the adapter.
     */
    private ArrayList<ExpressionBean> dataList = new ArrayList<>();

    /**
     * Tells the response callback whether to append to the adapter's items (load more) or replace
     * them (refresh).
     */
    private final static int FLAG_LOAD_MORE = 1 ;

    private final static int FLAG_LOAD_REFRESH = 2;

    /**
     * Page number of the next request, starting at 1. Example: after page 1 loads it becomes 2, so
     * the next onLoadMore asks for page 2; a failed request leaves it alone, so the same page is
     * asked for again.
     */
    private int offSet = 1;

    public ExpressionAdapter getAdapter() {
        return adapter;
    }

    public CollectionExpressFragment() {
        super();
    }

    public static CollectionExpressFragment newInstance() {
        CollectionExpressFragment f = new CollectionExpressFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        initRemoteData(offSet, FLAG_LOAD_REFRESH);
    }

    /**
     * Sends one GET for page pageNum through RequestManager; the result arrives later in the
     * callback, which touches xRecyclerView and adapter, so initView must have set both before a
     * response comes back.
     */
    private void initRemoteData(int pageNum, final int flag) {

        Request request = new Request( Config.getCollectionExpressUrl(pageNum) , Request.RequestMethod.GET );
        // Login headers are added only when a user is signed in; otherwise the request goes out
        // without them.
        if( MyApplication.currentUser != null ) {

            request.addHeader("User-Agent",MyApplication.currentUser.username);
            request.addHeader("Authorization",MyApplication.currentUser.token);

        }
        request.setCallback(new JsonObjectCallback<ExpressionBeanData>() {
            @Override
            public void onSuccess(ExpressionBeanData entity) {

                if( entity != null ) {

                    // Only code "2000" takes the success path; any other code shows a toast with
                    // the server's msg.
                    if( entity.code.equals("2000" )) {

                        dataList.clear();

                        // Moves up on every success, even when the page turns out to be empty.
                        offSet++;

                        if( entity.data != null && entity.data.size() > 0 ) {

                            dataList.addAll(entity.data);
                        }

                        if( flag == FLAG_LOAD_MORE ) {

                            // 更多
                            xRecyclerView.loadMoreComplete();

                            adapter.addDatas(dataList);
                        } else {

                            // 刷新
                            adapter.setDatas(dataList);

                            xRecyclerView.refreshComplete();
                        }

                    } else {

                        // Both indicators are stopped because this branch cannot tell whether a
                        // refresh or a load-more started the request.
                        Toast.makeText(getActivity(),"获取数据失败" + entity.msg,Toast.LENGTH_SHORT).show();
                        xRecyclerView.refreshComplete();
                        xRecyclerView.loadMoreComplete();
                    }


                } else {

                    Toast.makeText(getActivity(),"获取数据失败",Toast.LENGTH_SHORT).show();
                    xRecyclerView.refreshComplete();
                    xRecyclerView.loadMoreComplete();
                }



            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
            }
        } );

        request.maxRetryCount = 1;

        RequestManager.getInstance().performRequest(request);

    }

    @Override
    protected void initView() {

        xRecyclerView = rootView.findViewById(R.id.fragment_store_content_xrecycleview) ;

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        xRecyclerView.setLayoutManager(layoutManager);


        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingMoreEnabled(true);

        xRecyclerView.setLoadingListener(this);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(25);

        xRecyclerView.loadMoreComplete();

        // Keeps the existing adapter and its items if initView runs again on the same fragment
        // instance.
        if( adapter == null ) {
            adapter = new ExpressionAdapter(getActivity());
        }

        xRecyclerView.setAdapter(adapter);

    }


    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_store_content_layout;
    }

    @Override
    public void onRefresh() {

        // Reset so that the refresh fetches page 1; the success callback then moves it to 2.
        offSet  = 1 ;

        initRemoteData(offSet , FLAG_LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {

        initRemoteData(offSet , FLAG_LOAD_MORE);

    }
}
