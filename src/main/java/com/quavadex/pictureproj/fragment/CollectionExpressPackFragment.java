/*
 * Shows the user's collected expression packs in a three-column grid with pull-to-refresh and
 * load-more, loading them page by page from a remote endpoint. initView sets up the list and
 * adapter, initData fetches the first page, and the list's refresh and load-more callbacks call
 * initRemoteData for further pages. offSet is the page counter shared by these paths: refresh sets
 * it back to 1, and every successful response increments it. Refresh results replace the adapter's
 * contents, load-more results are appended, and every error path shows a toast and ends both
 * indicators.
 */
package com.quavadex.pictureproj.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionPackAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ExpressionPackBeanData;

import java.util.ArrayList;

public class CollectionExpressPackFragment extends BaseFragment  implements XRecyclerView.LoadingListener{

    private XRecyclerView xRecyclerView;

    private ExpressionPackAdapter adapter;

    /**
     * Buffer for the latest page only: cleared on each successful response, filled with that
     * page's items, then passed to the adapter.
     */
    private ArrayList<ExpressionPackBean> dataList = new ArrayList<>();

    /**
     * Carried into the callback to decide between appending items (load more) and replacing them
     * (refresh).
     */
    private final static int FLAG_LOAD_MORE = 1 ;

    private final static int FLAG_LOAD_REFRESH = 2;
    /**
     * Next page to request. Example: starts at 1, becomes 2 after the first page arrives, and
     * stays unchanged after a failed request so that page is retried.
     */
    private int offSet = 1;

    public ExpressionPackAdapter getAdapter() {
        return adapter;
    }

    public CollectionExpressPackFragment() {
        super();
    }

    public static CollectionExpressPackFragment newInstance() {
        CollectionExpressPackFragment f = new CollectionExpressPackFragment();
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

    @Override
    protected void initView() {

        xRecyclerView = rootView.findViewById(R.id.fragment_store_content_xrecycleview) ;

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        xRecyclerView.setLayoutManager(layoutManager);

        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingMoreEnabled(true);

        xRecyclerView.setLoadingListener(this);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(25);

        xRecyclerView.loadMoreComplete();

        // Reuses an adapter that already exists, so its items survive if the view is built again
        // for this instance.
        if( adapter == null ) {
            adapter = new ExpressionPackAdapter(getActivity());
        }

        xRecyclerView.setAdapter(adapter);

    }

    /**
     * The callback fires after the request completes and uses xRecyclerView and adapter, which
     * initView has to set up first; flag decides whether the page replaces or extends the list.
     */
    private void initRemoteData(int pageNum, final int flag) {

        Request request = new Request( Config.getCollectionExpressPackUrl(pageNum) , Request.RequestMethod.GET );
        // The username and token headers go out only when someone is logged in.
        if( MyApplication.currentUser != null ) {

            request.addHeader("User-Agent",MyApplication.currentUser.username);
            request.addHeader("Authorization",MyApplication.currentUser.token);

        }
        request.setCallback(new JsonObjectCallback<ExpressionPackBeanData>() {
            @Override
            public void onSuccess(ExpressionPackBeanData entity) {

                if( entity != null ) {

                    // Any code other than "2000" is treated as a failure and its msg is shown in a
                    // toast.
                    if( entity.code.equals("2000" )) {

                        dataList.clear();

                        // Incremented on any success, including an empty page, so the next
                        // load-more asks for the following page.
                        offSet++;

                        // With no items, load more appends nothing and refresh leaves the grid
                        // empty.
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

                        Toast.makeText(getActivity(),"获取数据失败" + entity.msg,Toast.LENGTH_SHORT).show();
                        // Stops both indicators, since this path does not know which gesture
                        // started the request.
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
    public int setFragmentLayoutID() {
        return R.layout.fragment_store_content_layout;
    }

    @Override
    public void onRefresh() {
        // Back to the first page; a successful response then sets it to 2.
        offSet = 1 ;
        initRemoteData(offSet,FLAG_LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        initRemoteData(offSet,FLAG_LOAD_MORE);
    }

}
