/*
 * Lists the search results for the word passed in the "word" extra, in a four-column XRecyclerView
 * that fetches more results as the user scrolls. onCreate requests page 1, each successful
 * non-empty page is appended to the adapter and advances offSet, and onLoadMore requests whatever
 * page offSet then holds. Pull-to-refresh is turned off, so results are only ever appended.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionAdapterShowDialog;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.SearchExpressionData;

public class SearchCheckMoreActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener {

    private ImageView backImg;
    private XRecyclerView recyclerView;
    private ExpressionAdapterShowDialog adapter;

    private String word;
    /**
     * Next page number to request, starting at 1. If page 1 returns images, offSet becomes 2 and
     * the next load-more asks for page 2; an empty or failed page leaves it unchanged, so the next
     * load-more asks for the same page again.
     */
    private int offSet = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_expression_check_all_layout);

        word = getIntent().getStringExtra("word");
        initView();
        // Search type 1 is used here and in onLoadMore alike.
        initData(word,1,offSet);
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    private void initView(){
        backImg = findViewById(R.id.activity_search_check_more_left_icon);
        backImg.setOnClickListener(this);
        recyclerView = findViewById(R.id.activity_search_check_more_XRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Only loading more is enabled, so the empty onRefresh is not reached by pulling down.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(25);
        if (adapter == null) adapter = new ExpressionAdapterShowDialog(this);
        recyclerView.setAdapter(adapter);
    }

    private void initData(String word,int searchType, int pageNum){
        // Config builds the URL from the word, the search type and the page number.
        String searchUrl = Config.getSearchUrl(word, searchType, pageNum);
        Request request = new Request(searchUrl, Request.RequestMethod.GET);
        // Headers are added only when a user is signed in: the username as User-Agent and the
        // token as Authorization.
        if(MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<SearchExpressionData>() {
            @Override
            public void onSuccess(SearchExpressionData entity) {
                if(entity != null){
                    // Only the code "2000" counts as success; any other code shows a toast that
                    // ends with the server's msg.
                    if(entity.code.equals("2000")){
                        if (entity.data.imagesList != null && entity.data.imagesList.size()>0){
                            adapter.addDatas(entity.data.imagesList);
                            // offSet advances only after a page that contains images, so it counts
                            // pages actually received.
                            offSet ++;
                        }
                        // Every outcome calls loadMoreComplete, so the footer leaves its loading
                        // state and a later scroll can ask for more.
                        recyclerView.loadMoreComplete();
                    }else {
                        Toast.makeText(SearchCheckMoreActivity.this,"获取数据失败"+entity.msg,Toast.LENGTH_SHORT).show();
                        recyclerView.loadMoreComplete();
                    }
                }else{
                    Toast.makeText(SearchCheckMoreActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(SearchCheckMoreActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                recyclerView.loadMoreComplete();
            }
        });
        // Set before performRequest hands the request to RequestManager.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backImg.getId()){
            finish();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Uses the same word and search type 1 as onCreate, and takes the page from offSet as
        // onSuccess last left it.
        initData(word,1,offSet);
    }
}
