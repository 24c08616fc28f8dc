/*
 * Lists the expressions of one module in a two-column grid, paged from the server. onCreate reads
 * the title and moduleId (default 1) from the intent and loads page 1. Pull-to-refresh resets the
 * page to 1 and reloads, while scrolling to the end asks for the page held in offSet. Each
 * successful reply advances offSet, and the flag passed through initData decides whether the
 * adapter's list is replaced or appended to.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;

import java.util.ArrayList;

public class CheckMoreActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener {

    private ImageView iconBack;
    private TextView textTitle;
    private XRecyclerView recyclerView;

    private String title;
    private int moduleId;
    private ExpressionAdapter adapter;

    /**
     * Passed to the callback to choose between appending (more) and replacing (refresh) the
     * adapter contents.
     */
    private static final int FLAG_LOAD_MORE = 1;
    private static final int FLAG_LOAD_REFRESH = 2;

    /**
     * Next page to request, starting at 1, and advanced only after a "2000" reply, so a failed
     * load asks for the same page again. For example, after a refresh loads page 1, offSet is 2
     * and the next load-more asks for page 2.
     */
    private int offSet = 1;

    private ArrayList<ExpressionBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_more_layout);
        title = getIntent().getStringExtra("title");
        moduleId = getIntent().getIntExtra("moduleId", 1);
        initView();
        initData(moduleId, offSet, FLAG_LOAD_REFRESH);
    }

    private void initData(int moduleId, int pageNum, final int flag) {
        Request request = new Request(Config.getDataByModuleId(moduleId, pageNum), Request.RequestMethod.GET);
        // Signed-in users send their username and token as headers; with no user, the request goes
        // without them.
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ExpressionBeanData>() {

            @Override
            public void onSuccess(ExpressionBeanData entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // dataList holds only the latest page: it is cleared before the new items
                        // go in, so the adapter gets one page at a time.
                        CheckMoreActivity.this.dataList.clear();
                        CheckMoreActivity.this.offSet++;
                        if (entity.data != null && entity.data.size() > 0) {
                            CheckMoreActivity.this.dataList.addAll(entity.data);
                        }
                        // Load-more passes the page to addDatas and a refresh passes it to
                        // setDatas, and each path stops its own loading indicator.
                        if (flag == FLAG_LOAD_MORE) {
                            recyclerView.loadMoreComplete();
                            adapter.addDatas(dataList);
                        } else {
                            adapter.setDatas(dataList);
                            recyclerView.refreshComplete();
                        }
                    } else {
                        // On an error code both indicators are stopped, because the callback
                        // cannot tell which gesture started the request.
                        Toast.makeText(CheckMoreActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    Toast.makeText(CheckMoreActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(AppException error) {
                Toast.makeText(CheckMoreActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    private void initView() {
        iconBack = findViewById(R.id.activity_check_more_left_icon);
        iconBack.setOnClickListener(this);
        textTitle = findViewById(R.id.activity_check_more_title);
        textTitle.setText(title);
        recyclerView = findViewById(R.id.activity_check_more_XRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(25);
        recyclerView.loadMoreComplete();

        // The adapter is created only once, so calling initView again keeps the items it already
        // holds.
        if (adapter == null) {
            adapter = new ExpressionAdapter(this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iconBack.getId()) {
            this.finish();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting offSet before the call makes the refresh ask for page 1.
        offSet = 1;
        initData(moduleId, offSet, FLAG_LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        initData(moduleId, offSet, FLAG_LOAD_MORE);
    }
}
