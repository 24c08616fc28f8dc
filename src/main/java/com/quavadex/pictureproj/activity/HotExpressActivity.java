/*
 * Shows hot expression packs as a tab list on the left and a three-column grid of the selected
 * pack's expressions on the right, under the pack's cover and name. onCreate fetches every pack,
 * fills the tab titles and loads page 1 of the first pack. A tab click records currentPosition and
 * restarts paging. mapList caches page 1 of each pack by position, so returning to a tab needs no
 * new request. Reaching the grid's end appends page currentOffset of the current pack. Requests
 * carry the stored user's name and token when a user exists.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionPackAdapter;
import com.quavadex.pictureproj.adapter.LeftTabTextViewAdapter;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ExpressionPackBeanData;
import com.quavadex.pictureproj.vo.StringText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives its own button clicks, tab-title clicks from the left adapter and load-more events from
 * the grid.
 */
public class HotExpressActivity extends BaseActivity implements View.OnClickListener, LeftTabTextViewAdapter.OnTabTitleClickListener,
        XRecyclerView.LoadingListener{
    private ImageView backImg;
    private ImageView searchBtn;

    private XRecyclerView tabView;
    private LeftTabTextViewAdapter leftAdapter;

    private ImageView headImage;
    private TextView headTitle;
    private XRecyclerView contentView;
    private ExpressionPackAdapter contentAdapter;

    /**
     * Tab labels, one per non-null pack in the list response.
     */
    private ArrayList<StringText> titleList = new ArrayList<>();
    /**
     * Packs as returned by the server, indexed by tab position when category requests are built.
     */
    private ArrayList<ExpressionPackBean> packBeenList = new ArrayList<>();
    /**
     * Cache of page 1 per tab position. Only non-empty pages are stored, so a pack whose first
     * page was empty is fetched again on each visit. Load-more pages are never stored here.
     */
    private Map<Integer, ArrayList<ExpressionPackBean>> mapList = new HashMap<>();

    /**
     * Tab whose content the grid shows; async callbacks compare against it to drop answers for
     * tabs already left.
     */
    private int currentPosition;
    /**
     * Page number for the next load-more request. Page 1 is the first load, so it is reset to 2 on
     * each tab change and raised after every "2000" load-more response, even an empty one.
     */
    private int currentOffset = 2;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_express_with_left_tab);


        initView();

        refreshData();
        currentPosition = 0;
    }


    /**
     * Fetches all packs. On code "2000" with a non-empty list, both lists are rebuilt from
     * scratch, a title is made for each non-null pack with index 0 marked highlighted, and page 1
     * of pack 0 is loaded. An empty list leaves the screen unchanged. Any other code, a null body
     * or a failure shows a toast.
     */
    private void refreshData() {
        Request request = new Request(Config.getAllHotExpressionPack(), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }

        request.setCallback(new JsonObjectCallback<ExpressionPackBeanData>() {
            @Override
            public void onSuccess(ExpressionPackBeanData entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {

                        if (entity.data != null && entity.data.size() > 0) {
                            titleList.clear();
                            packBeenList.clear();
                            packBeenList.addAll(entity.data);
                            for (int i = 0; i < entity.data.size(); i++) {
                                if (entity.data.get(i) != null) {
                                    StringText data = new StringText();
                                    if (i == 0){
                                        data.isHighLite = true;
                                    }
                                    data.string = entity.data.get(i).name;
                                    titleList.add(data);
                                    leftAdapter.setDatas(titleList);
                                }
                            }

                            initContentView(0, 1);

                        }
                    } else {
                        Toast.makeText(HotExpressActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HotExpressActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException exception) {
                Toast.makeText(HotExpressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);

    }

    private void initView() {
        backImg = findViewById(R.id.activity_hot_expression_pack_left_icon);
        backImg.setOnClickListener(this);
        searchBtn = findViewById(R.id.activity_hot_expression_pack_icon_search);
        searchBtn.setOnClickListener(this);


        tabView = findViewById(R.id.activity_hot_express_left_tab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tabView.setLayoutManager(layoutManager);
        // Pull-to-refresh is off for the tab list; loadMoreComplete resets its loading state
        // before any data arrives.
        tabView.setPullRefreshEnabled(false);
        tabView.loadMoreComplete();
        if(leftAdapter == null){
            leftAdapter = new LeftTabTextViewAdapter(this);
        }
        leftAdapter.setTabTitleClickListener(this);
        tabView.setAdapter(leftAdapter);


        headImage = findViewById(R.id.activity_hot_express_head_image);
        headTitle = findViewById(R.id.activity_hot_express_text_title);

        // The grid only pages downward: pull-to-refresh is off, and load-more calls onLoadMore.
        contentView = findViewById(R.id.activity_hot_express_right_content);
        contentView.setLoadingListener(this);
        contentView.setPullRefreshEnabled(false);
        contentView.setLoadingMoreEnabled(true);
        contentView.setLoadingMoreProgressStyle(25);
        contentView.loadMoreComplete();


        // Three expressions per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        contentView.setLayoutManager(gridLayoutManager);
        if(contentAdapter == null){
            contentAdapter = new ExpressionPackAdapter(this);
        }
        contentView.setAdapter(contentAdapter);
    }



    /**
     * Shows the pack's name and cover at once, then its expressions: from mapList when cached,
     * otherwise by requesting page pageNo. A successful answer is cached, and drawn only if that
     * tab is still current. Callers pass pageNo 1, so the cache holds first pages only.
     */
    private void initContentView(final int position, int pageNo){
        final ExpressionPackBean packBean = packBeenList.get(position);
        headTitle.setText(packBean.name);
        GlideUtils.setImageViewNoThumb(this, packBean.coverUrl, R.drawable.default_img, headImage);
        if(mapList != null && mapList.get(position) != null) {
            contentAdapter.setDatas(mapList.get(position));
        }else{
            Request request = new Request(Config.getExpressionByCategory(packBean.id, pageNo), Request.RequestMethod.GET);
            if (MyApplication.currentUser != null) {
                request.addHeader("User-Agent", MyApplication.currentUser.username);
                request.addHeader("Authorization", MyApplication.currentUser.token);
            }

            request.setCallback(new JsonObjectCallback<ExpressionPackBeanData>() {
                @Override
                public void onSuccess(ExpressionPackBeanData entity) {
                    if (entity != null) {
                        if (entity.code.equals("2000")) {

                            if (entity.data != null && entity.data.size() > 0) {
                                mapList.put(position, (ArrayList<ExpressionPackBean>) entity.data);
                            }
                            // An answer for a tab left meanwhile is kept but not shown. An empty
                            // first page empties the grid.
                            if (position == currentPosition) {
                                contentAdapter.setDatas(mapList.get(position) != null ? mapList.get(position) : new ArrayList<ExpressionPackBean>());
                            }
                        } else {
                            Toast.makeText(HotExpressActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HotExpressActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(AppException exception) {
                    Toast.makeText(HotExpressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
            request.maxRetryCount = 1;
            RequestManager.getInstance().performRequest(request);
        }

    }

    /**
     * Switching tabs restarts paging after page 1 for the new pack.
     */
    public void OnTabTitleClick(int position) {
        // Set before the request so its callback sees this tab as current. Example: tab 0 has
        // loaded pages 1 to 3, leaving currentOffset at 4. Switching to tab 1 and back to tab 0
        // shows the cached page 1, and the next load-more asks for page 2 again.
        currentPosition = position;
        currentOffset = 2;
        initContentView(position, 1);
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    /**
     * Back closes this screen; search opens SearchResultActivity without extras.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            this.finish();
        }else if (id == searchBtn.getId()) {
            Intent intent = new Intent(HotExpressActivity.this, SearchResultActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Asks for the next page of the tab currently shown.
     */
    @Override
    public void onLoadMore() {
        loadMore(currentPosition, currentOffset);
    }

    /**
     * Fetches page pageNo of the pack at position and appends it to the grid. Each outcome ends
     * with loadMoreComplete, so the grid's loading state resets and load-more can fire again.
     * Appended items go only to the adapter, never to mapList.
     */
    private void loadMore(final int position, int pageNo){
        final ExpressionPackBean packBean = packBeenList.get(position);
        Request request = new Request(Config.getExpressionByCategory(packBean.id, pageNo), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }

        request.setCallback(new JsonObjectCallback<ExpressionPackBeanData>() {
            @Override
            public void onSuccess(ExpressionPackBeanData entity) {
                // A page for a tab left meanwhile belongs to neither this grid nor its paging.
                if (position != currentPosition) {
                    contentView.loadMoreComplete();
                    return;
                }
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        currentOffset++;
                        if (entity.data != null && entity.data.size() > 0) {
                            ArrayList<ExpressionPackBean> tmpList = new ArrayList<>(entity.data);
                            contentAdapter.addDatas(tmpList);
                        }

                        contentView.loadMoreComplete();
                    } else {
                        // A code other than "2000" shows the server's msg and leaves currentOffset
                        // unchanged, so the next load-more asks for the same page.
                        Toast.makeText(HotExpressActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        contentView.loadMoreComplete();
                    }
                } else {
                    Toast.makeText(HotExpressActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    contentView.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(AppException exception) {
                Toast.makeText(HotExpressActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                contentView.loadMoreComplete();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }
}
