/*
 * Runs the home screen. It loads one page of grouped picture data, from a saved JSON copy when the
 * device is offline and from the server otherwise, then splits it into a menu list, three module
 * lists and an open-ended list. A first load sends a message to the handler, which adds the header
 * views (banner, menu grid, three module rows, a label) to the main list and creates their
 * adapters. Pull-to-refresh fetches the same data and pushes it into those adapters, so it needs
 * the handler to have run first. Load-more pages module 4 by offset and appends to the main
 * adapter.
 */
package com.quavadex.pictureproj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.CheckMoreActivity;
import com.quavadex.pictureproj.activity.MenuDetailActivity;
import com.quavadex.pictureproj.activity.SearchResultActivity;
import com.quavadex.pictureproj.adapter.ExpandMenuAdapter;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.AppUtils;
import com.quavadex.pictureproj.utils.NetWorkUtils;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.vo.FirstPageData;
import com.quavadex.pictureproj.vo.FirstPageVo;
import com.quavadex.pictureproj.vo.MenuBean;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the main list's pull-refresh and load-more listener, and as the click listener for the
 * search bar.
 */
public class FirstPageFragment extends BaseFragment implements XRecyclerView.LoadingListener, View.OnClickListener {

    private static final String TAG = "FirstPageFragment";
    /**
     * Sent by formatData only on a first load, never on a refresh, so the headers are built once
     * per successful load.
     */
    private static final int MSG_FIRST_PAGE_OK = 1;

    private MultipleStatusView multipleStatusView;
    private XRecyclerView mRecyclerView;
    private Banner banner;
    private RelativeLayout searchLayout;
    private View bannerHeadView;

    private XRecyclerView funcHeadRecyclerV;
    private View funcHeadLayout;
    private ExpandMenuAdapter adapterFunc;

    private ExpressionAdapter adapter;

    private ArrayList<MenuBean> funcPictureList;//根据总长度 ，如果大于10，保留前9个并加一个展开项
    private ArrayList<MenuBean> funcPictureListExpand;//根据总长度 ，如果大于10，第9个以后的数据存此处
    /**
     * Rebuilt from funcPictureList, plus funcPictureListExpand when expanded, before each
     * adapterFunc.setDatas call; click positions index into this list.
     */
    private ArrayList<MenuBean> currentMenuList = new ArrayList<MenuBean>();//最终adapter需要显示的数据

    private ArrayList<ExpressionBean> recommendList;
    private ArrayList<ExpressionBean> hotList;
    private ArrayList<ExpressionBean> materialList;
    private ArrayList<ExpressionBean> moreList;

    private ExpressionAdapter recommendAdapter;
    private ExpressionAdapter hotAdapter;
    private ExpressionAdapter materialAdapter;

    /**
     * True while currentMenuList holds the extra menu items and the toggle slot shows the collapse
     * entry; a refresh sets it back to false.
     */
    private boolean isMenuExpanded = false;

    /**
     * Page number for the next load-more request. It starts at 1, becomes 2 after the first page
     * loads from cache or server, and grows by one after each load-more whose code is "2000".
     * Retry and refresh set it back to 1.
     */
    private int offset = 1;

    /**
     * Takes no parameters and attaches an empty arguments Bundle.
     */
    public static FirstPageFragment newInstance() {
        FirstPageFragment fragment = new FirstPageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initListener() {

    }

    /**
     * The cache is read only when there is no network and it parses to a non-null page; being
     * online, an empty cache or unparsable text all fall through to the server request.
     */
    @Override
    protected void initData() {
        //先判断是否有网络
        if (!NetWorkUtils.isNetworkConnected(getActivity())) {//读取缓存
            // Same key that both server success paths write, so the offline copy is always the
            // last page that loaded well.
            String dataString = dataCache.getAsString("KEY_CACHE_FIRSTPAGE");
            if (dataString != null && dataString.length() > 0) {
                FirstPageVo firstPageVo = initDataFromCache(dataString);
                if (firstPageVo != null) {
                    // The cached first page counts as loaded, so load-more goes on from page 2.
                    ++offset;
                    formatData(firstPageVo, false);
                    return;
                }
            }
        }
        //其他情况都读取网络
        initDataFromRemote();
    }

    /**
     * Parses into a JSONObject first so that malformed text raises JSONException and the method
     * returns null, then hands the re-serialized text to Gson to map into FirstPageVo.
     */
    private FirstPageVo initDataFromCache(String dataString) {
        FirstPageVo firstPageVo = null;

        try {
            JSONObject json = new JSONObject(dataString);
            firstPageVo = gson.fromJson(json.toString(), FirstPageVo.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return firstPageVo;
    }

    private void initDataFromRemote() {
        // The first-page URL is built from the device id; login headers are added only when a user
        // is set.
        Request request = new Request(Config.getFirstPageData(AppUtils.getDeviceInfo(getActivity()).deviceID), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<FirstPageData>() {

            @Override
            public void onSuccess(FirstPageData entity) {
                // A non-null answer advances offset even when its code is not "2000". Any failure
                // shows the error view, whose retry listener starts the load again.
                if (entity != null) {
                    ++offset;
                    if (entity.data != null && entity.code.equals("2000")) {
                        formatData(entity.data, false);
                        // Stores only the data part, which is the FirstPageVo shape
                        // initDataFromCache reads back.
                        String dataJson = gson.toJson(entity.data);
                        dataCache.put("KEY_CACHE_FIRSTPAGE", dataJson);
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                        multipleStatusView.showError();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    multipleStatusView.showError();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                multipleStatusView.showError();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }


    @Override
    protected void initView() {
        // Sets up views only; the banner, menu and module headers are inflated here but added to
        // the main list by the handler once data exists.
        searchLayout = rootView.findViewById(R.id.main_search_layout);
        searchLayout.setOnClickListener(this);
        multipleStatusView = rootView.findViewById(R.id.fragment_home_1_MultipleStatusView);
        // The loading view stays until the handler calls showContent or a failed load shows the
        // error view.
        multipleStatusView.showLoading();
        // A failed first load shows the error view, and a tap on it loads the page again.
        multipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleStatusView.showLoading();
                // The reload fetches the first page again, so paging starts over.
                offset = 1;
                initData();
            }
        });

        mRecyclerView = rootView.findViewById(R.id.content_view);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The main list shows its items in two columns below its headers.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        // Gives the list an adapter before data arrives; the handler later replaces both this
        // field and the list's adapter with one holding moreList.
        adapter = new ExpressionAdapter(getActivity(), true);
        mRecyclerView.setAdapter(adapter);

        //初始化banner
        bannerHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_header_banner, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        banner = bannerHeadView.findViewById(R.id.banner);
        banner.setBannerStyle(0);
        // Only one banner image is ever set, so there is nothing to rotate.
        banner.isAutoPlay(false);

        //初始化功能模块
        funcHeadLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_header_function, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        funcHeadRecyclerV = funcHeadLayout.findViewById(R.id.fragment_header_function_content);
        // Five columns, so a folded menu of 10 entries (9 items plus the toggle) fills exactly two
        // rows.
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 5);
        funcHeadRecyclerV.setLayoutManager(layoutManager2);

        // The inner menu grid takes no refresh or paging gestures; the main list handles those.
        funcHeadRecyclerV.setPullRefreshEnabled(false);
        funcHeadRecyclerV.setLoadingMoreEnabled(false);
        adapterFunc = new ExpandMenuAdapter(getActivity());
        funcHeadRecyclerV.setAdapter(adapterFunc);
    }

    /**
     * Builds one module header: a title, a "more" link that opens CheckMoreActivity with this
     * title and moduleId, and a three-column grid with its own adapter filled from dataList. It
     * adds the header to the main list and returns the adapter so refreshData can later replace
     * its data. Each call adds one more header, so it must run only once per module.
     */
    private ExpressionAdapter initRecommendsHead(final int moduleId, final String title, ArrayList<ExpressionBean> dataList) {
        View recommendHead = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_header_recommend, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        recommendHead.setTag(title);
        TextView recommendTitle = recommendHead.findViewById(R.id.fragment_header_recommend_title);
        TextView recommendMore = recommendHead.findViewById(R.id.fragment_header_recommend_more);
        recommendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CheckMoreActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("moduleId", moduleId);
                getActivity().startActivity(intent);
            }
        });
        XRecyclerView recommendRclView = recommendHead.findViewById(R.id.fragment_header_recommend_recyclerView);
        recommendRclView.setPullRefreshEnabled(false);
        recommendRclView.setLoadingMoreEnabled(false);
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 3);
        recommendRclView.setLayoutManager(gridManager);

        recommendTitle.setText(title);
        ExpressionAdapter moduleAdapter = new ExpressionAdapter(getActivity(), true);
        recommendRclView.setAdapter(moduleAdapter);
        moduleAdapter.setDatas(dataList);

        mRecyclerView.addHeaderView(recommendHead);

        return moduleAdapter;
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_home_1_layout;
    }

    /**
     * Refills the five shared lists from the page, leaving a list empty when its section is null
     * or empty. For a menu of 12, funcPictureList gets items 0–8 plus an expand entry (10 entries)
     * and funcPictureListExpand gets items 9–11. For a menu of exactly 10, all 10 are kept and no
     * toggle is added. With isRefresh true the caller updates the adapters itself.
     */
    private void formatData(final FirstPageVo firstPageVo, final boolean isRefresh) {
        if (funcPictureList == null) {
            funcPictureList = new ArrayList<MenuBean>();
        }
        funcPictureList.clear();
        if (firstPageVo.menu != null && firstPageVo.menu.size() > 0) {
            if (firstPageVo.menu.size() > 10) {
                // subList(0, 9) takes indexes 0 through 8; addAll copies them into
                // funcPictureList.
                funcPictureList.addAll(firstPageVo.menu.subList(0, 9));
                //添加展开图标数据
                MenuBean shouqi = new MenuBean();
                shouqi.name = "展开";
                shouqi.close = true;
                shouqi.defaultId = R.drawable.ic_menu_open;
                shouqi.isOpenClose = true;
                funcPictureList.add(shouqi);

                if (funcPictureListExpand == null) {
                    funcPictureListExpand = new ArrayList<>();
                }
                funcPictureListExpand.clear();
                funcPictureListExpand.addAll(firstPageVo.menu.subList(9, firstPageVo.menu.size()));
            } else {
                funcPictureList.addAll(firstPageVo.menu);
            }
        }

        if (recommendList == null) {
            recommendList = new ArrayList<>();
        }
        recommendList.clear();
        if (firstPageVo.recommend != null && firstPageVo.recommend.size() > 0) {
            recommendList.addAll(firstPageVo.recommend);
        }

        if (hotList == null) {
            hotList = new ArrayList<>();
        }
        hotList.clear();
        if (firstPageVo.hot != null && firstPageVo.hot.size() > 0) {
            hotList.addAll(firstPageVo.hot);
        }

        if (materialList == null) {
            materialList = new ArrayList<>();
        }
        materialList.clear();
        if (firstPageVo.material != null && firstPageVo.material.size() > 0) {
            materialList.addAll(firstPageVo.material);
        }

        if (moreList == null) {
            moreList = new ArrayList<>();
        }
        moreList.clear();
        if (firstPageVo.more != null && firstPageVo.more.size() > 0) {
            moreList.addAll(firstPageVo.more);
        }

        // A refresh must not post this message, or the headers would be added to the list a second
        // time.
        if (!isRefresh)
            handler.sendEmptyMessage(MSG_FIRST_PAGE_OK);
    }

    /**
     * Offset goes to 1 here, and a successful refresh then moves it to 2, as a first load does.
     */
    @Override
    public void onRefresh() {
        offset = 1;
        refreshData();
    }

    /**
     * Sends the same request as initDataFromRemote but, on success, loads the new lists into the
     * adapters the handler created instead of adding headers. Failures only show a toast, so the
     * content already on screen stays. Every path ends in refreshComplete to stop the pull
     * indicator.
     */
    private void refreshData() {
        Request request = new Request(Config.getFirstPageData(AppUtils.getDeviceInfo(getActivity()).deviceID), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<FirstPageData>() {

            @Override
            public void onSuccess(final FirstPageData entity) {
                if (entity != null) {
                    ++offset;
                    if (entity.data != null && entity.code.equals("2000")) {
                        formatData(entity.data, true);
                        String dataJson = gson.toJson(entity.data);
                        dataCache.put("KEY_CACHE_FIRSTPAGE", dataJson);

                        // Refresh resets the expand state shown by the adapter to the folded list.
                        isMenuExpanded = false;
                        currentMenuList.clear();
                        currentMenuList.addAll(funcPictureList);
                        adapterFunc.setDatas(currentMenuList);
                        // Installs the same toggle and detail logic as the handler's listener; the
                        // two must be changed together.
                        adapterFunc.setOnItemClick(new ExpandMenuAdapter.OnItemClickListener() {
                            @Override
                            public void OnItemClick(View view, int position) {
                                // A tap is a toggle only when extra items exist and it hits the
                                // last slot of funcPictureList (index 9 after a split).
                                // funcPictureList keeps 10 entries while expanded, so index 9
                                // stays the toggle and indexes 10 and up are the extra items.
                                if (funcPictureListExpand != null && funcPictureListExpand.size() > 0 && position == funcPictureList.size() - 1) {
                                    if (!isMenuExpanded) {//展开
                                        MenuBean shouqi = new MenuBean();
                                        shouqi.name = "收起";
                                        shouqi.isOpenClose = true;
                                        shouqi.close = false;
                                        shouqi.defaultId = R.drawable.ic_menu_close;
                                        // Writes the collapse entry into the toggle slot so the
                                        // rebuilt list shows it; folding writes the expand entry
                                        // back.
                                        funcPictureList.set(position, shouqi);

                                        currentMenuList.clear();
                                        currentMenuList.addAll(funcPictureList);

                                        if (funcPictureListExpand != null && funcPictureListExpand.size() > 0)
                                            currentMenuList.addAll(funcPictureListExpand);
                                        adapterFunc.setDatas(currentMenuList);
                                        isMenuExpanded = true;
                                    } else {//折叠
                                        if (funcPictureListExpand != null && funcPictureListExpand.size() > 0) {
                                            MenuBean shouqi = new MenuBean();
                                            shouqi.name = "展开";
                                            shouqi.close = true;
                                            shouqi.isOpenClose = true;
                                            shouqi.defaultId = R.drawable.ic_menu_open;
                                            funcPictureList.set(position, shouqi);

                                            currentMenuList.clear();
                                            currentMenuList.addAll(funcPictureList);
                                            adapterFunc.setDatas(currentMenuList);
                                            isMenuExpanded = false;
                                        }
                                    }
                                } else {
                                    // Uses currentMenuList because the position is an index into
                                    // what the adapter shows. With 12 menu items expanded, a tap
                                    // at 11 opens item 10.
                                    Intent intent = new Intent(getActivity(), MenuDetailActivity.class);
                                    intent.putExtra("title", currentMenuList.get(position).name);
                                    intent.putExtra("moduleId", currentMenuList.get(position).id);
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                        recommendAdapter.setDatas(recommendList);
                        hotAdapter.setDatas(hotList);
                        materialAdapter.setDatas(materialList);
                        adapter.setDatas(moreList);
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                // Runs after every success branch so the pull indicator always stops.
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                mRecyclerView.refreshComplete();
                // After a failed refresh, paging starts again from 1.
                offset = 1;
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page held in offset; the success callback advances it.
        initDataLoadMore(offset);
    }

    //按页加载模块4的更多数据
    private void initDataLoadMore(int pageNum) {
        // Module 4 feeds the open-ended section under the headers, one page per call.
        Request request = new Request(Config.getDataByModuleId(4, pageNum), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ExpressionBeanData>() {
            @Override
            public void onSuccess(ExpressionBeanData entity) {
                if (entity != null) {
                    // offset advances on any "2000" answer, even an empty page, so each later call
                    // asks for the following page.
                    if (entity.code.equals("2000")) {
                        ++offset;
                        if (entity.data != null && entity.data.size() > 0) {
                            // Copies the page into a new list before appending it to the main
                            // adapter's items.
                            ArrayList<ExpressionBean> tmpList = new ArrayList<>(entity.data);
                            adapter.addDatas(tmpList);
                        }
                    } else {
                        Toast.makeText(getActivity(), "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }

                // Called after every success branch so the load-more indicator always stops.
                mRecyclerView.loadMoreComplete();
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                mRecyclerView.loadMoreComplete();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    public void onClick(View v) {
        // Only the search bar is handled; other views with this listener do nothing.
        int id = v.getId();
        if (id == searchLayout.getId()) {
            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            startActivity(intent);
        }
    }


    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the fragment. It
     * builds every header in one pass once a first page is ready.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FIRST_PAGE_OK:
                    // A fragment detached before the answer came has no activity left to show it in.
                    if (getActivity() == null) {
                        break;
                    }
                    // Header and adapter work runs on the activity's UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Integer[] images = new Integer[]{R.drawable.banner_1};
                            //设置图片集合
                            banner.setImages(images);
                            // Headers are added only here, once data exists, so they never sit
                            // empty above the list.
                            mRecyclerView.addHeaderView(bannerHeadView);


                            // The menu always starts folded, which matches isMenuExpanded still
                            // being false.
                            currentMenuList.clear();
                            currentMenuList.addAll(funcPictureList);
                            adapterFunc.setDatas(currentMenuList);
                            adapterFunc.setOnItemClick(new ExpandMenuAdapter.OnItemClickListener() {
                                @Override
                                public void OnItemClick(View view, int position) {
                                    // Same toggle rule as in refreshData: the last folded slot
                                    // toggles when extra items exist, and any other position opens
                                    // the detail screen.
                                    if (funcPictureListExpand != null && funcPictureListExpand.size() > 0 && position == funcPictureList.size() - 1) {
                                        if (!isMenuExpanded) {//展开
                                            MenuBean shouqi = new MenuBean();
                                            shouqi.name = "收起";
                                            shouqi.isOpenClose = true;
                                            shouqi.close = false;
                                            shouqi.defaultId = R.drawable.ic_menu_close;
                                            funcPictureList.set(position, shouqi);

                                            currentMenuList.clear();
                                            currentMenuList.addAll(funcPictureList);

                                            if (funcPictureListExpand != null && funcPictureListExpand.size() > 0)
                                                currentMenuList.addAll(funcPictureListExpand);
                                            adapterFunc.setDatas(currentMenuList);
                                            isMenuExpanded = true;
                                        } else {//折叠
                                            if (funcPictureListExpand != null && funcPictureListExpand.size() > 0) {
                                                MenuBean shouqi = new MenuBean();
                                                shouqi.name = "展开";
                                                shouqi.close = true;
                                                shouqi.isOpenClose = true;
                                                shouqi.defaultId = R.drawable.ic_menu_open;
                                                funcPictureList.set(position, shouqi);

                                                currentMenuList.clear();
                                                currentMenuList.addAll(funcPictureList);
                                                adapterFunc.setDatas(currentMenuList);
                                                isMenuExpanded = false;
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), MenuDetailActivity.class);
                                        intent.putExtra("title", currentMenuList.get(position).name);
                                        intent.putExtra("moduleId", currentMenuList.get(position).id);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });

                            mRecyclerView.addHeaderView(funcHeadLayout);

                            // Module ids 1–3 go to CheckMoreActivity. The returned adapters are
                            // kept so refreshData can refill them.
                            recommendAdapter = initRecommendsHead(1, "每日推荐", recommendList);
                            hotAdapter = initRecommendsHead(2, "最近热门", hotList);
                            materialAdapter = initRecommendsHead(3, "经典素材", materialList);

                            // The section label is inflated without a parent because it is only
                            // used as a header.
                            mRecyclerView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_more_recommend_layout, null));
                            // Replaces the adapter set in initView, so later load-more calls
                            // append to the list that holds moreList.
                            adapter = new ExpressionAdapter(getActivity(), true);
                            adapter.setDatas(moreList);
                            mRecyclerView.setAdapter(adapter);

                            // Stops any pull indicator and swaps the loading view for the content.
                            mRecyclerView.refreshComplete();
                            multipleStatusView.showContent();

                        }
                    });
                    break;
            }
            // The base Handler method runs after every message, including unknown codes.
            super.handleMessage(msg);
        }
    };
}
