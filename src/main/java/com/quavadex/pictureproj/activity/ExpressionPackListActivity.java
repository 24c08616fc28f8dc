/*
 * Lists expression packs from one server module in a vertical list with pull-to-refresh and
 * load-more. A MultipleStatusView switches between loading, content and error states. onCreate
 * shows the loading state and requests page 1 as a refresh. onRefresh, onLoadMore and the retry
 * tap all go through initData, whose flag decides whether the adapter's data is replaced or
 * appended. offSet tracks the next page and grows only when a page returns items. The back button
 * closes the screen, and the search button opens SearchResultActivity.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionPackWithBrowseNumAdapter;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ExpressionPackBeanData;

import java.util.ArrayList;

public class ExpressionPackListActivity extends BaseActivity implements XRecyclerView.LoadingListener,View.OnClickListener {
    private static final int FLAG_LOAD_MORE = 1;
    private static final int FLAG_LOAD_REFRESH = 2;
    private ImageView backImg;//回退按键
    private ImageView searchImg;//模糊搜索
    private MultipleStatusView statusView;
    private XRecyclerView recyclerView;
    private ArrayList<ExpressionPackBean> dataList = new ArrayList<>();
    private ExpressionPackWithBrowseNumAdapter adapter;
    /**
     * Next page to request. It starts at 1 and is reset to 1 by onRefresh.
     */
    private int offSet = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangyou_make_list_layout);
        initView();
        // The first load uses the refresh flag, so the adapter's data is replaced through setDatas
        // rather than appended.
        initData(1, FLAG_LOAD_REFRESH); // 初始化加载第一页
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    private void initData(int pageNum, final int flag) {
        // The module argument is fixed at 3, so only the page number changes between requests.
        Request request = new Request(Config.getFightExpressionPackByModule(3, pageNum), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ExpressionPackBeanData>() {
            @Override
            public void onSuccess(ExpressionPackBeanData entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // dataList holds only the latest page. The adapter gets it through
                        // addDatas (append) or setDatas (replace).
                        dataList.clear();
                        if (entity.data != null && entity.data.size() > 0) {
                            // offSet moves forward only when the page has items. For example, if
                            // pages 1 and 2 return items, offSet becomes 3; if page 3 then comes
                            // back empty, offSet stays 3 and the next load-more asks for page 3
                            // again.
                            offSet+=1; // 请求成功再自增
                            dataList.addAll(entity.data);
                        }
                        if (flag == FLAG_LOAD_MORE) {
                            recyclerView.loadMoreComplete();
                            adapter.addDatas(dataList);
                        } else { // 刷新
                            adapter.setDatas(dataList);
                            recyclerView.refreshComplete();
                        }
                        // The status view leaves its loading state for the list after a "2000"
                        // response. While the list is still empty, a failure shows its error view.
                        statusView.showContent();
                    } else {
                        Toast.makeText(ExpressionPackListActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        // The error view replaces the list only when nothing is shown yet. If the
                        // list already has items, they stay visible and only the toast appears.
                        if (adapter.getItemCount() == 0) {
                            statusView.showError();
                        }
                        // Both indicators are stopped because the code does not record whether a
                        // refresh or a load-more started the request.
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    Toast.makeText(ExpressionPackListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    if (adapter.getItemCount() == 0) {
                        statusView.showError();
                    }
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(ExpressionPackListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                // A network failure follows the same rule: the error view appears only while the
                // adapter is empty.
                if (adapter.getItemCount() == 0) {
                    statusView.showError();
                }
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    private void initView() {
        statusView = findViewById(R.id.activity_interact_list_multiView);
        // Shown before the first request is sent, and kept until a "2000" reply switches to the
        // content view.
        statusView.showLoading();
        // A tap on the error view loads the first page again.
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the loading state, and onRefresh resets offSet so that page 1 is
                // requested again.
                statusView.showLoading();
                onRefresh();
            }
        });
        backImg = findViewById(R.id.activity_expression_pack_list_left_icon);
        backImg.setOnClickListener(this);
        searchImg = findViewById(R.id.activity_expression_pack_list_icon_search);
        searchImg.setOnClickListener(this);
        recyclerView = findViewById(R.id.content_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(25);

        // The adapter is created once and attached before any data arrives. Later pages go through
        // addDatas or setDatas.
        if (adapter == null)
            adapter = new ExpressionPackWithBrowseNumAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1, so a pull-to-refresh reloads from the start and replaces the list.
        offSet = 1;
        initData(offSet, FLAG_LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Uses the current offSet, which moves forward only after a page that returned items.
        initData(offSet, FLAG_LOAD_MORE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            finish();
        } else if (id == searchImg.getId()) {
            Intent intent = new Intent(this,SearchResultActivity.class);
            startActivity(intent);
        }
    }
}
