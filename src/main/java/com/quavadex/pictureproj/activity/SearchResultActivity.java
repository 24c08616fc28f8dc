/*
 * A search screen that shows exactly one of four panels at a time: hot and history tags,
 * typed-ahead suggestions, search results, or a no-result panel with recommendations. Each edit of
 * the search box sends a suggestion request and switches to the suggestion panel when a reply
 * arrives, or returns to the tag panel when the box becomes empty. A search from the button or
 * from a tapped suggestion goes through doSearchAll, stores the word in the preference history set
 * and reloads the history tags. The search reply then picks the results or no-result panel. Every
 * request adds the current user's name and token as headers when a user is logged in, and sets
 * maxRetryCount to 1.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.adapter.ExpressionAdapterShowDialog;
import com.quavadex.pictureproj.adapter.SearchAssoAdapter;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.SearchExpressionData;
import com.quavadex.pictureproj.vo.SearchTagVo;
import com.quavadex.pictureproj.widget.flowlayout.FlowTagLayout;
import com.quavadex.pictureproj.widget.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Listens for its own clicks and for suggestion taps from SearchAssoAdapter. State is shared
 * between the text watcher, which writes searchText, and the search paths, which read it or write
 * searchWord.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, SearchAssoAdapter.OnTextItemClickListener {
    //返回
    private ImageView backImg;
    //搜索输入框
    private EditText searchEdit;
    //搜索按钮
    private ImageView searchBtn;
    //联想布局
    private View assoView;
    //标签布局
    private View tagView;
    //成功布局
    private View successView;
    //失败布局
    private View failureView;
    //热门标签适配器
    private TagAdapter<String> hotTagAdapter;
    //搜索历史标签适配器
    private TagAdapter<String> historyTagAdapter;
    //联想标签适配器
    private SearchAssoAdapter assoAdapter;
    //推荐适配器
    private ExpressionAdapter recommendAdapter;
    //表情适配器
    private ExpressionAdapterShowDialog expressionAdapter;
    //表情
    private XRecyclerView expressionRecycler;
    //表情
    private LinearLayout expressionLayout;
    //素材布局
    private LinearLayout materialLayout;
    //表情查看全部
    private TextView checkAll;
    //素材
    private XRecyclerView materialRecycler;
    /**
     * Fills the two-column material grid in the results panel.
     */
    private ExpressionAdapter materialAdapter;
    //推荐
    private XRecyclerView recommendRecycler;
    //热门标签布局
    private FlowTagLayout hotTagLayout;
    //历史标签布局
    private FlowTagLayout historyTagLayout;
    //联想标签布局
    private XRecyclerView assoXRecyclerView;
    //热门标签
    private List<String> hotList;
    //历史标签
    private List<String> historyList;
    //搜索内容
    private String searchText;
    /**
     * The last word passed to doSearchAll. It is null until the first search and is read when
     * "check all" is tapped.
     */
    private String searchWord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_layout);
        // initView must run before initData, because initData sets listeners on the adapters and
        // views that initView creates.
        initView();
        initData();
    }


    @Override
    protected void initIntentParam(Intent intent) {

    }

    private void initView() {
        backImg = findViewById(R.id.activity_search_tag_back_btn);
        backImg.setOnClickListener(this);

        searchEdit = findViewById(R.id.activity_search_tag_search_edit);
        searchEdit.addTextChangedListener(new MyWatcherListener());

        searchBtn = findViewById(R.id.activity_search_tag_search_btn);
        searchBtn.setOnClickListener(this);

        //标签布局
        tagView = findViewById(R.id.view_search_result_tag_layout);
        // The tag panel starts visible and the other three start GONE. The showTagView call at the
        // end of initData therefore finds it visible and changes nothing.
        tagView.setVisibility(View.VISIBLE);

        //搜索标签布局-热门
        hotTagLayout = findViewById(R.id.activity_search_tag_hot_tabLayout);
        hotTagLayout.setTagCheckedMode(1);
        hotTagAdapter = new TagAdapter<>(this);
        hotTagLayout.setAdapter(hotTagAdapter);

        //搜索标签布局-历史
        historyTagLayout = findViewById(R.id.activity_search_tag_history_tabLayout);
        historyTagLayout.setTagCheckedMode(1);
        historyTagAdapter = new TagAdapter<>(this);
        historyTagLayout.setAdapter(historyTagAdapter);

        //联想布局
        assoView = findViewById(R.id.view_search_result_association_layout);
        assoView.setVisibility(View.GONE);

        assoXRecyclerView = findViewById(R.id.view_search_result_association_layout_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        assoXRecyclerView.setLayoutManager(layoutManager);
        // Suggestions are a plain vertical list with pull-to-refresh disabled.
        assoXRecyclerView.setPullRefreshEnabled(false);
        assoXRecyclerView.loadMoreComplete();
        assoAdapter = new SearchAssoAdapter(this);
        assoAdapter.setItemTextClickListener(this);
        assoXRecyclerView.setAdapter(assoAdapter);

        //成功布局
        successView = findViewById(R.id.view_search_result_success_layout);
        successView.setVisibility(View.GONE);

        //成功布局 表情
        expressionLayout = findViewById(R.id.activity_search_result_success_expression_layout);
        checkAll = findViewById(R.id.activity_search_result_success_expression_check_all);
        checkAll.setOnClickListener(this);
        expressionRecycler = findViewById(R.id.activity_search_result_success_expression_XRecyclerView);
        // Expression results use a four-column grid. Materials and recommendations below use two
        // columns.
        GridLayoutManager expressionLayoutManager = new GridLayoutManager(this, 4);
        layoutManager.setAutoMeasureEnabled(true);
        expressionRecycler.setLayoutManager(expressionLayoutManager);
        expressionRecycler.setPullRefreshEnabled(false);
        expressionRecycler.setLoadingMoreEnabled(false);
        expressionRecycler.loadMoreComplete();
        expressionAdapter = new ExpressionAdapterShowDialog(this);
        expressionRecycler.setAdapter(expressionAdapter);

        //成功布局 素材
        materialLayout = findViewById(R.id.activity_search_result_success_material_layout);
        materialRecycler = findViewById(R.id.activity_search_result_success_material_XRecyclerView);
        GridLayoutManager materialLayoutManager = new GridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        materialRecycler.setLayoutManager(materialLayoutManager);
        materialRecycler.setPullRefreshEnabled(false);
        materialRecycler.setLoadingMoreEnabled(false);
        materialRecycler.loadMoreComplete();
        materialAdapter = new ExpressionAdapter(this);
        materialRecycler.setAdapter(materialAdapter);

        //失败布局
        failureView = findViewById(R.id.view_search_result_failure_layout);
        failureView.setVisibility(View.GONE);
        recommendRecycler = findViewById(R.id.activity_search_result_failure_recommend_XRecyclerView);
        GridLayoutManager recommendLayoutManager = new GridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(true);
        recommendRecycler.setLayoutManager(recommendLayoutManager);
        recommendRecycler.setPullRefreshEnabled(false);
        // Unlike the two result grids, the recommendation grid keeps load-more enabled.
        recommendRecycler.setLoadingMoreEnabled(true);
        recommendRecycler.loadMoreComplete();
        recommendRecycler.setPullRefreshEnabled(false);
        recommendAdapter = new ExpressionAdapter(this);
        recommendRecycler.setAdapter(recommendAdapter);

    }

    private void initData() {
        // Hot tags load asynchronously, so the hot tag adapter stays empty until a successful
        // reply arrives.
        initHotTagFromRemote();
        hotTagAdapter.setOnTagClick(new TagAdapter.OnTagClickListener() {
            @Override
            public void OnTagClick(String text) {
                // Setting the text fires MyWatcherListener.afterTextChanged, so tapping a tag
                // updates searchText and requests suggestions rather than searching. setSelection
                // puts the cursor after the last character.
                searchEdit.setText(text);
                searchEdit.setSelection(text.length());
            }
        });

        historyTagAdapter.setOnTagClick(new TagAdapter.OnTagClickListener() {
            @Override
            public void OnTagClick(String text) {
                searchEdit.setText(text);
                searchEdit.setSelection(text.length());
            }
        });

        //加载历史数据
        historyList = new ArrayList<>();
        // History comes from the "KEY_SEARCH_HISTORY" preference set. If that set is null,
        // historyList stays empty and the adapter is left untouched.
        Set<String> tmpSet = PrefMgr.getInstance(this).getSetList("KEY_SEARCH_HISTORY");
        if (tmpSet != null) {
            historyList.addAll(tmpSet);
            historyTagAdapter.clearAndAddAll(historyList);
        }

        //显示标签布局
        showTagView();
    }


    /**
     * Fetches hot tags once per screen creation.
     */
    private void initHotTagFromRemote() {
        Request request = new Request(Config.getHotTagUrl(), Request.RequestMethod.GET);

        // Without a logged-in user the request goes out with no User-Agent or Authorization
        // header.
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }

        request.setCallback(new JsonObjectCallback<SearchTagVo>() {
            @Override
            public void onSuccess(SearchTagVo entity) {
                // hotList is replaced only when the reply has non-null data and code "2000". Any
                // other reply leaves the previous tags in place.
                if (entity != null && entity.data != null && entity.code.equals("2000")) {
                    hotList = new ArrayList<>();
                    hotList.addAll(entity.data);

                    hotTagAdapter.clearAndAddAll(hotList);
                }

            }

            @Override
            public void onFailure(AppException e) {
                // A network failure only shows a toast; the visible panel is unchanged.
                Toast.makeText(SearchResultActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == searchBtn.getId()) {
            // searchText is kept current by the text watcher, so an empty box makes the search
            // button do nothing.
            if (searchText != null && searchText.length() > 0) {
                //发起网络请求
                doSearchAll(searchText,0,1);
                // The word is saved first and the set is read back afterwards, so the history tags
                // show the stored set including the new word.
                PrefMgr.getInstance(this).saveSetList("KEY_SEARCH_HISTORY", searchText);
                Set<String> tmpSet = PrefMgr.getInstance(this).getSetList("KEY_SEARCH_HISTORY");
                if (tmpSet != null) {
                    List<String> strings = new ArrayList<>();
                    strings.addAll(tmpSet);
                    historyTagAdapter.clearAndAddAll(strings);
                }
            }

        } else if (id == checkAll.getId()){
            Intent intent = new Intent(this,SearchCheckMoreActivity.class);
            // Hands the last searched word to the "see more" screen under the extra key "word".
            intent.putExtra("word",searchWord);
            startActivity(intent);
        }else if (id == backImg.getId()) {
            // The back icon closes the screen.
            finish();
        }
    }

    //显示标签布局
    private void showTagView() {
        // Each show method makes exactly one of the four panels visible and hides the rest. The
        // guard skips the work when the target panel is already showing.
        if (tagView.getVisibility() != View.VISIBLE) {
            tagView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            failureView.setVisibility(View.GONE);
            assoView.setVisibility(View.GONE);
        }


    }

    //显示成功
    private void showSuccessView() {
        if (successView.getVisibility() != View.VISIBLE) {
            tagView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            failureView.setVisibility(View.GONE);
            assoView.setVisibility(View.GONE);
        }


    }

    //显示失败
    private void showFailureView() {
        if (failureView.getVisibility() != View.VISIBLE) {
            tagView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            failureView.setVisibility(View.VISIBLE);
            assoView.setVisibility(View.GONE);
        }
    }
    //显示联想
    private void showAssoView() {
        if (assoView.getVisibility() != View.VISIBLE) {
            tagView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            failureView.setVisibility(View.GONE);
            assoView.setVisibility(View.VISIBLE);
        }
    }



    //联想词条监听
    @Override
    public void OnTextItemClick(String content) {
        // Follows the same path as the search button, but searches the tapped suggestion instead
        // of searchText. The edit box text is not changed.
        if (content != null && content.length() > 0) {
            doSearchAll(content,0,1);
            PrefMgr.getInstance(this).saveSetList("KEY_SEARCH_HISTORY", content);
            Set<String> tmpSet = PrefMgr.getInstance(this).getSetList("KEY_SEARCH_HISTORY");
            if (tmpSet != null) {
                List<String> strings = new ArrayList<>();
                strings.addAll(tmpSet);
                historyTagAdapter.clearAndAddAll(strings);
            }

        }
    }

    //联想监听
    class MyWatcherListener implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the whole box content on every change, so each non-empty edit sends its own
            // suggestion request.
            searchText = searchEdit.getText().toString();
            if (searchText != null && searchText.length() > 0) {
                Request request = new Request(Config.getSearchAssociationUrl(searchText), Request.RequestMethod.GET);

                if (MyApplication.currentUser != null) {
                    request.addHeader("User-Agent", MyApplication.currentUser.username);
                    request.addHeader("Authorization", MyApplication.currentUser.token);
                }

                request.setCallback(new JsonObjectCallback<SearchTagVo>() {
                    @Override
                    public void onSuccess(SearchTagVo entity) {
                        if (entity != null && entity.data != null && entity.code.equals("2000")) {
                            // The panel switches to suggestions only on a "2000" reply with data.
                            // A failed or rejected reply leaves the current panel as it is.
                            showAssoView();
                            // The suggestion list is cast to ArrayList because setDatas takes that
                            // type.
                            assoAdapter.setDatas((ArrayList<String>) entity.data);
                        }

                    }

                    @Override
                    public void onFailure(AppException e) {
                        Toast.makeText(SearchResultActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
                request.maxRetryCount = 1;
                RequestManager.getInstance().performRequest(request);
            } else {
                // Clearing the box goes back to the hot and history tags.
                showTagView();
            }

        }
    }
    //搜索
    private void doSearchAll(String word, int searchType, int pageNo) {
        // Recorded before the request is sent, so "check all" uses this word even if the reply
        // fails.
        searchWord = word;
        // Callers always pass 0 as searchType and 1 as pageNo.
        Request request = new Request(Config.getSearchUrl(word, searchType, pageNo), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<SearchExpressionData>() {
            @Override
            public void onSuccess(SearchExpressionData entity) {

                if (entity != null) {
                    // The reply counts as a hit when either imagesList or imageModuleList has at
                    // least one item. Otherwise the failure branch runs.
                    if (entity.data != null && ((entity.data.imagesList != null && entity.data.imagesList.size() >= 1) || (entity.data.imageModuleList != null && entity.data.imageModuleList.size() >= 1))) {
                        // The code is checked only in the hit branch. A hit reply whose code is
                        // not "2000" changes nothing, while the failure branch shows its panel
                        // whatever the code.
                        if (entity.data != null && entity.code.equals("2000")) {
                            if (entity.data.imagesList != null && entity.data.imagesList.size() > 0) {

                                expressionLayout.setVisibility(View.VISIBLE);
                                //最多显示12个表情
                                List<ExpressionBean> tmpList = entity.data.imagesList.subList(0, Math.min(12, entity.data.imagesList.size()));
                                ArrayList<ExpressionBean> been = new ArrayList<>();
                                been.addAll(tmpList);
                                expressionAdapter.setDatas(been);

                            } else {
                                expressionLayout.setVisibility(View.GONE);

                            }

                            if (entity.data.imageModuleList != null && entity.data.imageModuleList.size() > 0) {
                                // Materials are shown in full, with no cap.
                                List<ExpressionBean> tmpList = entity.data.imageModuleList;
                                ArrayList<ExpressionBean> been = new ArrayList<>();
                                been.addAll(tmpList);
                                materialAdapter.setDatas(been);
                                // Each result section hides itself when its list is empty, so a
                                // hit may show only expressions or only materials.
                                materialLayout.setVisibility(View.VISIBLE);
                            } else {
                                materialLayout.setVisibility(View.GONE);

                            }

                            showSuccessView();
                        }
                    } else {
                        // When recommend is null or empty, the recommendation adapter keeps its
                        // earlier items, and the failure panel is still shown.
                        if (entity.data != null && entity.data.recommend != null && entity.data.recommend.size() > 0) {
                            recommendAdapter.setDatas(entity.data.recommend);
                        }
                        showFailureView();
                    }
                }

            }

            @Override
            public void onFailure(AppException e) {
                // A network failure only shows a toast, so the previous panel and results stay on
                // screen.
                Toast.makeText(SearchResultActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }
}
