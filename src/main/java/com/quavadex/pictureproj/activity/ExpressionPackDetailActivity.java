/*
 * Shows one expression pack, passed in by the previous screen, as a four-column grid of its
 * expressions loaded page by page from the server, with like, collect and share buttons. onCreate
 * reads the pack, wires the views, sets the title, asks for the like and collect state when a user
 * is logged in, and then requests page 1. Pull-to-refresh and load-more both go through initData,
 * and a flag decides whether the adapter's data is replaced or appended. offSet holds the next
 * page to ask for. Like and collect taps send a logged-out user to LoginActivity; otherwise they
 * submit the opposite of isLike or isCollect, and only a "2000" reply changes that flag and its
 * icon. Every request adds the user's name and token as headers when someone is logged in, and
 * sets maxRetryCount to 1.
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
import com.quavadex.pictureproj.adapter.ExpressionAdapterShowDialog;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.ObjectVo;
import com.quavadex.pictureproj.vo.ObjectVoData;
import com.quavadex.pictureproj.widget.dialog.LoadingDialog;
import com.quavadex.pictureproj.widget.dialog.ShareExpressionPackDialog;

import java.util.ArrayList;

public class ExpressionPackDetailActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener {
    /**
     * Passed to initData to pick how a page reaches the adapter: FLAG_LOAD_MORE appends through
     * addDatas, and FLAG_LOAD_REFRESH replaces through setDatas.
     */
    private static final int FLAG_LOAD_MORE = 1;
    private static final int FLAG_LOAD_REFRESH = 2;
    private ImageView backImg; // 回退按键
    private TextView titleText;
    private ImageView searchBtn; // 模糊搜索
    private XRecyclerView xRecyclerView;
    private ExpressionAdapterShowDialog adapter;
    /**
     * Holds only the most recently received page. It is cleared on each successful response before
     * the new items are added.
     */
    private ArrayList<ExpressionBean> expressionBeanList = new ArrayList<>();
    private ImageView shareBtn;
    private ImageView likeBtn, collectBtn;
    private ShareExpressionPackDialog dialog;
    private LoadingDialog loadingDialog;

    private ExpressionPackBean bean; // 上个Activity传过来的
    /**
     * Next page number to request. It starts at 1, goes up by one after each "2000" response and
     * is reset to 1 by onRefresh.
     */
    private int offSet = 1;
    /**
     * Local copies of the server's like and collect state for the logged-in user. They decide
     * whether a tap sends 0 (cancel) or 1 (apply), and they stay false when nobody is logged in.
     */
    private boolean isLike = false;
    private boolean isCollect = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_pack_detail_layout);
        // Later steps read bean.id and bean.name, so callers must put this extra into the Intent
        // under this exact key.
        bean = (ExpressionPackBean) getIntent().getSerializableExtra("ExpressionPackBean");
        initView();
        setViewInfo();
        // The first page is appended to the still-empty adapter rather than set.
        initData(bean.id, offSet, FLAG_LOAD_MORE); // 初始化加载第一页
    }

    private void initView() {
        backImg = findViewById(R.id.activity_expression_pack_detail_left_icon);
        backImg.setOnClickListener(this);
        titleText = findViewById(R.id.activity_expression_pack_detail_title);
        searchBtn = findViewById(R.id.activity_expression_pack_detail_search_btn);
        searchBtn.setOnClickListener(this);
        xRecyclerView = findViewById(R.id.activity_expression_pack_detail_xrecycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        layoutManager.setAutoMeasureEnabled(true);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setLoadingListener(this);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(25);
        xRecyclerView.loadMoreComplete();
        if (adapter == null)
            adapter = new ExpressionAdapterShowDialog(this);
        xRecyclerView.setAdapter(adapter);
        shareBtn = findViewById(R.id.activity_expression_pack_detail_share_to_friend);
        shareBtn.setOnClickListener(this);
        likeBtn = findViewById(R.id.activity_expression_pack_detail_like);
        likeBtn.setOnClickListener(this);
        collectBtn = findViewById(R.id.activity_expression_pack_detail_collect);
        collectBtn.setOnClickListener(this);
    }

    private void setViewInfo() {
        // The like and collect state is only fetched for a logged-in user, because the request
        // depends on that user's identity. Otherwise both buttons keep their layout icons and both
        // flags stay false.
        titleText.setText(bean.name);
        if (MyApplication.currentUser != null)
            initLikeAndCollectInfo();
    }

    public void initData(int id, final int pageNum, final int flag) {
        // The URL is built from the pack id and the requested page number; flag only matters once
        // the response arrives.
        Request request = new Request(Config.getFightDataByModule(id, pageNum), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ExpressionBeanData>() {
            @Override
            public void onSuccess(ExpressionBeanData entity) {
                if (entity != null) {
                    // "2000" is the success code the server returns; any other code is shown to
                    // the user together with the server's msg.
                    if (entity.code.equals("2000")) {
                        // Moves forward even when the page comes back empty. For example, after
                        // page 1 succeeds, offSet is 2, so the next onLoadMore asks for page 2.
                        offSet += 1; // 请求成功再自增
                        expressionBeanList.clear(); // 清空上一页数据
                        if (entity.data != null && entity.data.size() > 0) {
                            expressionBeanList.addAll(entity.data);
                        }
                        // The matching XRecyclerView indicator is stopped here so that the header
                        // or footer spinner for the gesture that started the load goes away.
                        if (flag == FLAG_LOAD_MORE) {
                            xRecyclerView.loadMoreComplete();
                            adapter.addDatas(expressionBeanList);
                        } else { // 刷新
                            adapter.setDatas(expressionBeanList);
                            xRecyclerView.refreshComplete();
                        }
                    } else {
                        // offSet is left unchanged, so the next load-more asks for the same page
                        // again. Both indicators are stopped because the code does not record
                        // which gesture is waiting.
                        Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        xRecyclerView.refreshComplete();
                        xRecyclerView.loadMoreComplete();
                    }
                } else {
                    Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    xRecyclerView.refreshComplete();
                    xRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(ExpressionPackDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                xRecyclerView.refreshComplete();
                xRecyclerView.loadMoreComplete();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the id of each field, so each branch needs a
        // distinct view id in the layout.
        int id = v.getId();
        if (id == backImg.getId()) {
            finish();
        } else if (id == searchBtn.getId()) { // 搜索按钮
            Intent intent = new Intent(this, SearchResultActivity.class);
            startActivity(intent);
        } else if (id == shareBtn.getId()) {
            // The share dialog is created on the first tap and reused for later taps.
            if (dialog == null)
                dialog = new ShareExpressionPackDialog(this);
            dialog.show();
        } else if (id == likeBtn.getId()) {
            doLike();
        } else if (id == collectBtn.getId()) {
            doCollect();
        }
    }

    // 点赞的操作
    private void doLike() {
        // A logged-out user is sent to the login screen with request code 1 instead of liking the
        // pack.
        if (MyApplication.currentUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LOGIN_ACTION", "LOGIN_ACTION");
            startActivityForResult(intent, 1); // 登陆成功会返回此界面的
        } else {
            // Sends the opposite of the current state. If isLike is true, flag 0 cancels the like;
            // if it is false, flag 1 likes the pack.
            if (isLike) // true, also is like status, do cancel like action
                doCommitLike2Server(0);
            else // is not like status
                doCommitLike2Server(1);
        }
    }

    // 提交点赞的动作给服务器, flag为0是取消点赞, 为1是点赞
    private void doCommitLike2Server(final int flag) {
        // One LoadingDialog, created on first use, is shared by the like and collect requests.
        // Each of their callbacks dismisses it.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Request request = new Request(Config.getLikeUrl(1, bean.id, flag), Request.RequestMethod.GET); // 1代表的是表情包
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The dialog is dismissed before the reply is checked, so it closes whether the
                // server accepts or rejects the change.
                loadingDialog.dismiss();
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // isLike and the icon change only after the server confirms. On an error
                        // code or a network failure they keep their previous values, so a repeated
                        // tap sends the same flag again.
                        if (flag == 0) {
                            isLike = false;
                            likeBtn.setImageResource(R.drawable.ic_like_normal); // 显示可以点赞
                        } else if (flag == 1) {
                            isLike = true;
                            likeBtn.setImageResource(R.drawable.ic_liked_selected); // 显示可以取消点赞
                        }
                    } else {
                        Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                loadingDialog.dismiss();
                Toast.makeText(ExpressionPackDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    // 收藏的操作
    private void doCollect() {
        // Works like doLike, but for the collect button and isCollect.
        if (MyApplication.currentUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LOGIN_ACTION", "LOGIN_ACTION");
            startActivityForResult(intent, 1); // 登陆成功会返回此界面的
        } else {
            if (isCollect) // true, also is collect status, do cancel collect action
                doCommitCollect2Server(0);
            else // is not collect status
                doCommitCollect2Server(1);
        }
    }

    // 提交收藏的动作给服务器,flag为0是取消收藏,为1是收藏
    private void doCommitCollect2Server(final int flag) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Request request = new Request(Config.getCollectUrl(1, bean.id, flag), Request.RequestMethod.GET); // 1代表的是表情包
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The dialog is dismissed first, so it closes on any reply.
                loadingDialog.dismiss();
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // isCollect follows the flag the server confirmed. For example, a
                        // confirmed flag 1 sets it to true, so the next tap sends 0.
                        if (flag == 0) {
                            isCollect = false;
                            collectBtn.setImageResource(R.drawable.ic_collect_nomal); // 显示可以收藏
                        } else if (flag == 1) {
                            isCollect = true;
                            collectBtn.setImageResource(R.drawable.ic_collected_selectes); // 显示可以取消收藏
                        }
                    } else {
                        Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExpressionPackDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                loadingDialog.dismiss();
                Toast.makeText(ExpressionPackDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    @Override
    public void onRefresh() {
        // Resets the page counter, so a refresh always reloads page 1 and replaces the grid. After
        // it succeeds, offSet is 2.
        offSet = 1;
        initData(bean.id, offSet, FLAG_LOAD_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page offSet currently points at. That page is one past the last successful
        // load, or the same page again if the last load failed.
        initData(bean.id, offSet, FLAG_LOAD_MORE);
    }

    /**
     * 从服务器获取此表情包是否被点赞或收藏的信息
     */
    private void initLikeAndCollectInfo() {
        // Called only from setViewInfo, and only when a user is logged in.
        Request request = new Request(Config.getObjectInfoUrl(1, bean.id), Request.RequestMethod.GET); // 1代表的是表情包
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ObjectVoData>() {
            @Override
            public void onSuccess(ObjectVoData entity) {
                // A missing entity or a code other than "2000" is ignored without any message, so
                // both flags keep their false defaults.
                if (entity != null && entity.code.equals("2000")) {
                    ObjectVo data = entity.data;
                    // Any non-zero isPraise counts as liked. For example, 0 gives the normal icon
                    // with isLike false, and 1 gives the selected icon with isLike true.
                    if (data.isPraise == 0) {
                        isLike = false;
                        likeBtn.setImageResource(R.drawable.ic_like_normal);
                    } else {
                        isLike = true;
                        likeBtn.setImageResource(R.drawable.ic_liked_selected);
                    }
                    // isCollect uses the same rule: 0 means not collected, and any other value
                    // means collected.
                    if (data.isCollect == 0) { // 收藏
                        isCollect = false;
                        collectBtn.setImageResource(R.drawable.ic_collect_nomal);
                    } else {
                        isCollect = true;
                        collectBtn.setImageResource(R.drawable.ic_collected_selectes);
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(ExpressionPackDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }
}
