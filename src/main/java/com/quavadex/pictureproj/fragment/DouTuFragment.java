/*
 * Builds a home screen of expression packs in four sections: sections one to three are inflated
 * separately and added as header views above the section four grid, which owns pull-to-refresh and
 * load-more. The first load comes from the JSON cache when there is no network, otherwise from the
 * server. formatData copies the response into per-section lists, then posts MSG_SECOND_PAGE_OK so
 * the handler builds the headers and fills the adapters. A refresh refills only sections two and
 * four, and load-more appends pages to section four, so offset and hotPage carry the paging state
 * between these calls.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.ExpressionPackDetailActivity;
import com.quavadex.pictureproj.activity.ExpressionPackListActivity;
import com.quavadex.pictureproj.activity.HotExpressActivity;
import com.quavadex.pictureproj.activity.SearchResultActivity;
import com.quavadex.pictureproj.adapter.ExpressWithRattingBarAdapter;
import com.quavadex.pictureproj.adapter.ExpressionAdapter;
import com.quavadex.pictureproj.adapter.VerticalViewPagerAdapter;
import com.quavadex.pictureproj.base.BaseFragment;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.utils.NetWorkUtils;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ExpressionBeanData;
import com.quavadex.pictureproj.vo.ExpressionPackBean;
import com.quavadex.pictureproj.vo.SecondPageData;
import com.quavadex.pictureproj.vo.SecondPageVo;
import com.quavadex.pictureproj.widget.ViewPagerRollHelper;
import com.quavadex.pictureproj.widget.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DouTuFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener {

    /**
     * Sent by formatData on the first load only; the handler reacts to it by building the header
     * sections, so refreshes never add the headers a second time.
     */
    private static final int MSG_SECOND_PAGE_OK = 2;

    /**
     * Inflated in initView but shown only once the handler adds it as a header of
     * module4RecyclerView.
     */
    private LinearLayout module1View;//第一个模块显示商品的ViewGroup
    private View module2; //第二个模块
    private View module3; //第三个模块
    private MultipleStatusView multipleStatusView;

    private XRecyclerView module4RecyclerView; //第四个模块，相当于内容部分

    private RelativeLayout searchLayout; //搜索按钮
    private TextView module_1_Title;//第一个模块的标题
    private LinearLayout module_1_images;//第一个模块的图片部分

    private TextView module_2_title; //第二个模块的标题
    private TextView module_2_check_more; //第二个模块的查看全部按钮
    private LinearLayout module_2_bottom_view; //换一批
    private XRecyclerView module_2_recycleView;//第二个模块的Recycler
    private TextView module_3_more_title; //第三个模块更多按钮
    private VerticalViewPager verticalViewPager; //第三个模块的ViewPager

    private List<ExpressionPackBean> module1List;//第一个模块的商品数据
    /**
     * Section two pages, keyed from 1 with at most six packs each, filled by initModule2Map and
     * stepped through by hotPage.
     */
    private Map<Integer, ArrayList<ExpressionPackBean>> listMap = new HashMap<>();
    private List<ExpressionPackBean> module3DataList;
    /**
     * The handler appends one fragment for each pair of section three packs before handing the
     * list to the pager adapter.
     */
    private List<VerticalViewFragment> verticalViewFragments = new ArrayList<>();
    /**
     * First page of section four; formatData clears and refills this same list object, which is
     * also handed to module4Adapter.
     */
    private ArrayList<ExpressionBean> module4List;

    private ExpressWithRattingBarAdapter module2Adapter;
    private ExpressionAdapter module4Adapter;

    /**
     * Last response body; the handler and refreshData read emoticonCount from it for the "查看全部"
     * label.
     */
    private SecondPageVo secondPageVo;
    /**
     * Page number for load-more in section four. It starts at 1.
     */
    private int offset = 1;
    /**
     * Page key of section two, moved on by "换一批".
     */
    private int hotPage = 1;
    /**
     * Only created by the handler when section three has data, so it stays null otherwise.
     */
    private ViewPagerRollHelper mRollHelper;


    /**
     * Arguments are an empty bundle; nothing is read from it in this class.
     */
    public static DouTuFragment newInstance() {
        DouTuFragment fragment = new DouTuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setFragmentLayoutID() {
        return R.layout.fragment_home_2_layout;
    }

    @Override
    protected void initView() {

        searchLayout = rootView.findViewById(R.id.main_search_layout);
        searchLayout.setOnClickListener(this);

        //多种状态的 View的切换
        multipleStatusView = rootView.findViewById(R.id.fragment_home_2_MultipleStatusView);
        // Loading stays visible until the handler shows the content or a failed request shows the
        // error view.
        multipleStatusView.showLoading();
        // A failed first load shows the error view, and a tap on it loads the page again.
        multipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multipleStatusView.showLoading();
                // Reset so that the successful remote load moves offset to 2 and the first
                // load-more asks for page 2.
                offset = 1;
                initData();
            }
        });

        //模块一
        module1View = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_content_2_head_module1, (ViewGroup) getActivity().findViewById(android.R.id.content), false);

        module_1_Title = module1View.findViewById(R.id.fragment_douTu_module_1_title);
        module_1_Title.setText("最新放送");
        module_1_images = module1View.findViewById(R.id.fragment_douTu_module_1_ElasticHorScrView_child_layout);


        //模块二
        module2 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_content_2_head_module_2, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        module_2_title = module2.findViewById(R.id.fragment_home_2_module2_title);
        module_2_title.setText("热门表情包");

        module_2_check_more = module2.findViewById(R.id.fragment_home_2_module2_check_more);
        module_2_check_more.setOnClickListener(this);

        module_2_recycleView = module2.findViewById(R.id.fragment_home_2_module2_content_recyclerView);
        // Three columns, so a full six-pack page of section two fills two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        module_2_recycleView.setLayoutManager(layoutManager);
        // This list sits inside a header, so refresh and load-more are left to the outer section
        // four list.
        module_2_recycleView.setLoadingMoreEnabled(false);
        module_2_recycleView.setPullRefreshEnabled(false);
        //设置adapter
        module2Adapter = new ExpressWithRattingBarAdapter(getActivity());
        module_2_recycleView.setAdapter(module2Adapter);
        //换一批
        module_2_bottom_view = module2.findViewById(R.id.fragment_home_2_module2_bottom_layout);
        module_2_bottom_view.setOnClickListener(this);




        //模块三

        module3 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_content_2_head_module_3, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        module_3_more_title = module3.findViewById(R.id.fragment_home_2_module3_right_more);
        module_3_more_title.setOnClickListener(this);

        verticalViewPager = module3.findViewById(R.id.fragment_home_2_module3_verticalViewPager);


        //这里默认的是放模块四
        module4RecyclerView = rootView.findViewById(R.id.content_view);

        // Section four uses four columns; header views are added to this same list later.
        GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 4);
        layoutManager1.setAutoMeasureEnabled(true);

        module4RecyclerView.setLayoutManager(layoutManager1);
        module4RecyclerView.setPullRefreshEnabled(true);
        module4RecyclerView.setLoadingMoreEnabled(true);
        // Pull and scroll-to-end gestures arrive in onRefresh and onLoadMore below.
        module4RecyclerView.setLoadingListener(this);
        //设置适配器
        module4Adapter = new ExpressionAdapter(getActivity());
        module4RecyclerView.setAdapter(module4Adapter);





    }


    @Override
    protected void initData() {

        //如果没有网络的话，先从缓存中获取；缓存中没有数据时，再从远程获取
        if (!NetWorkUtils.isNetworkConnected(getActivity())){


            String dataString = dataCache.getAsString("KEY_CACHE_SECONDPAGE");

            if (dataString != null && dataString.length() > 0) {

                // initDataFromCache also stores the parsed object in the secondPageVo field, which
                // the handler reads for the section two count.
                SecondPageVo secondPageVo = initDataFromCache(dataString);
                if (secondPageVo != null) {

                    // false makes formatData post MSG_SECOND_PAGE_OK, so the cached page is built
                    // exactly as a remote one would be.
                    formatData(secondPageVo,false);
                    return;

                }
            }



        }


        initDataFromRemote();




    }

    /**
     * 从远程获取数据
     */
    private void initDataFromRemote() {

        // Same endpoint as refreshData; the two differ only in how the result is put on screen.
        Request request = new Request(Config.getDouTuData(), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {

            // The logged-in user's name and token go in as headers; anonymous requests send
            // neither.
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        //设置回调
        request.setCallback(new JsonObjectCallback<SecondPageData>() {
            @Override
            public void onSuccess(SecondPageData entity) {
                if (entity != null) {

                    secondPageVo = entity.data;
                    // Runs for any non-null answer, before the code check, turning offset from 1
                    // to 2.
                    offset++;

                    // Only code "2000" with a data body counts as success; anything else shows the
                    // server message and the error view.
                    if (entity.data != null && entity.code.equals("2000")) {

                         formatData(entity.data,false);

                        // The body is stored as JSON so the next offline start can rebuild the
                        // page through initDataFromCache.
                        String str = gson.toJson(entity.data);
                        dataCache.put("KEY_CACHE_SECONDPAGE", str);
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

        //请求
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);

    }

    /**
     * 从本地缓存中获取数据
     */
    private SecondPageVo initDataFromCache(String str) {

        try {
            // Parsing through JSONObject first means malformed text raises JSONException and the
            // method returns null, which makes initData go to the server.
            JSONObject json = new JSONObject(str);
            secondPageVo = gson.fromJson(json.toString(), SecondPageVo.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return secondPageVo;
    }

    /**
     * Delivers MSG_SECOND_PAGE_OK; the body is also posted to the UI thread because it adds views
     * and sets adapters.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A fragment detached before the answer came has no activity left to show it in.
            if (msg.what == MSG_SECOND_PAGE_OK && getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Swaps the loading view for content before any section is filled;
                        // sections without data are simply not added.
                        multipleStatusView.showContent();


                        //模块一
                        if (module1List != null && module1List .size() > 0) {

                            // Item views are appended before the header is added, so section one
                            // appears already filled.
                            createModule1Layout(module1List);
                            //添加到模块一，到RecyclerView
                            module4RecyclerView.addHeaderView(module1View);
                        }

                        //模块二
                        if (listMap != null && listMap.size() > 0) {
                            //记得先设置 查看全部

                            module_2_check_more.setText("查看全部" + " ( " + secondPageVo.emoticonCount + " )  ");

                            //设置Adapter
                            if (listMap != null && listMap.size() > 0) {

                                // Key 1 always exists when listMap is not empty, because
                                // initModule2Map numbers pages from 1.
                                List<ExpressionPackBean> expressionPackBeen = doGetMapModule(1);

                                // The adapter gets its own copy rather than the list stored in the
                                // map.
                                ArrayList<ExpressionPackBean> atmp = new ArrayList<ExpressionPackBean>(expressionPackBeen);
                                module2Adapter.setDatas(atmp);

                                module4RecyclerView.addHeaderView(module2);//添加到内容部分
                            }


                        }


                        //模块三
                        //设置ViewPager

                        if (module3DataList != null && module3DataList.size() > 0) {

                            if (module3DataList.size() > 0) {
                                // Packs are paired two per pager page: with five packs the pages
                                // hold 0 and 1, 2 and 3, then 4 alone, giving three fragments.
                                for (int i = 0; i < module3DataList.size(); i += 2) {
                                    VerticalViewFragment viewFragment;
                                    // The last pack of an odd count gets a null partner.
                                    if (i + 1 == module3DataList.size()) { // 单数模式
                                        viewFragment = VerticalViewFragment.newInstance(module3DataList.get(i), null);
                                    } else {
                                        viewFragment = VerticalViewFragment.newInstance(module3DataList.get(i), module3DataList.get(i + 1));
                                    }

                                    verticalViewFragments.add(viewFragment);
                                }
                            }

                            VerticalViewPagerAdapter verticalViewPagerAdapter = new VerticalViewPagerAdapter(getFragmentManager(), verticalViewFragments);
                            verticalViewPager.setAdapter(verticalViewPagerAdapter);
                            verticalViewPager.setCurrentItem(0);
                            // The helper drives the pager's automatic scrolling; onDestroy stops
                            // it.
                            mRollHelper = new ViewPagerRollHelper(verticalViewPager, verticalViewPagerAdapter);
                            mRollHelper.setAutoScroll(true);
                            mRollHelper.autoScroll();


                            // Headers are added in the order one, two, three, each only when its
                            // data was present.
                            module4RecyclerView.addHeaderView(module3);


                        }


                        //模块四
                        if (module4List != null && module4List.size() > 0) {

                            // Section four gets the first page here; later pages are appended by
                            // initDataLoadMore.
                            module4Adapter.setDatas(module4List);

                        }

                    }
                });
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 根据第一次获取到的数据，来初始化所有的模块的数据
     *
     * @param secondPageVo
     */
    private void formatData(SecondPageVo secondPageVo, boolean isRefresh) {
        //初始化第一个模块

        if (module1List == null) {
            module1List = new ArrayList<>();
        }
        module1List.clear();
        if (secondPageVo.news != null && secondPageVo.news.size() > 0) {
            module1List.addAll(secondPageVo.news);
        }


        //初始化第二个模块
        if (secondPageVo.hot != null && secondPageVo.hot.size() > 0) {
            // The section two map is rebuilt only when hot has items; otherwise the earlier pages
            // stay in listMap.
            initModule2Map((ArrayList<ExpressionPackBean>) secondPageVo.hot);
        }


        //模块三
        if (module3DataList == null) {
            module3DataList = new ArrayList<>();
        }
        module3DataList.clear();
        if (secondPageVo.netFriend != null && secondPageVo.netFriend.size() > 0) {
            module3DataList.addAll(secondPageVo.netFriend);
        }


        //模块四
        if (module4List == null) {
            module4List = new ArrayList<>();
        }
        module4List.clear();
        if (secondPageVo.hotUse != null && secondPageVo.hotUse.size() > 0) {
            module4List.addAll(secondPageVo.hotUse);
        }

        if (!isRefresh) {
            handler.sendEmptyMessage(MSG_SECOND_PAGE_OK);
        }

    }

    /**
     * 将子集数据集合 放入到 Map
     *
     * @param list
     */
    private void initModule2Map(ArrayList<ExpressionPackBean> list) {

        // Null or empty input leaves listMap as it was, without clearing it.
        if (list != null && list.size() >= 1) {
            //每个key对应一页，每页最多6个数据，key从1开始

            listMap.clear();//先做清空

            // Fewer than six packs make one page that holds the given list itself.
            if (list.size() < 6) {
                listMap.put(1, list);
            } else {
                int key = 1;
                List<ExpressionPackBean> tmpList;
                // For 14 packs: i=0 takes 0 to 6 as key 1, i=6 takes 6 to 12 as key 2, and i=12
                // takes 12 to 14 as key 3, giving pages of 6, 6 and 2. Exactly six packs take this
                // branch and give one page.
                for (int i = 0; i < list.size(); i += 6) {


                    if (i + 6 < list.size()) {
                        tmpList = list.subList(i, i + 6);
                    } else {
                        tmpList = list.subList(i, list.size());
                    }

                    // subList is a view over the source list, so each page is copied into its own
                    // ArrayList before it is stored.
                    ArrayList<ExpressionPackBean> atmp = new ArrayList<ExpressionPackBean>(tmpList);
                    listMap.put(key++, atmp);

                }

            }
        }

    }

    /**
     * Returns null for a key that has no page.
     */
    private List<ExpressionPackBean> doGetMapModule(int page) {

        List<ExpressionPackBean> list = listMap.get(page);//返回值可能为Null

        return list;
    }

    /**
     * 动态添加布局
     *
     * @param packBeanList
     */
    private void createModule1Layout(List<ExpressionPackBean> packBeanList) {

        // Each call appends one item view per pack to module_1_images and removes none of the
        // views already there.
        for (int i = 0; i < packBeanList.size(); i++) {

            // Inflated with a null parent, so the layout params of the item's root element are not
            // applied.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_doutu_module_1_layout, null);

            ImageView imageView = itemView.findViewById(R.id.item_doutu_module1_imageView);
            TextView textView = itemView.findViewById(R.id.item_doutu_module1_textView);
            TextView textView1 = itemView.findViewById(R.id.item_doutu_module1_group_textView);

            final ExpressionPackBean bean = packBeanList.get(i);
            // Shows the banner thumbnail, with default_img as the placeholder.
            GlideUtils.setImageViewByThumb(getActivity(), bean.banner, R.drawable.default_img, imageView);
            textView.setText(bean.name);

            textView1.setText(bean.categoryName);




             imageView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     Intent intent = new Intent(getActivity(), ExpressionPackDetailActivity.class);
                     // The pack captured for this item is passed whole to the detail screen.
                     intent.putExtra("ExpressionPackBean",bean);
                     getActivity().startActivity(intent);
                 }
             });
            module_1_images.addView(itemView);
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, so each branch matches exactly one of the registered views.
        int id = v.getId();
        //第二个模块查看全部
        if (id == module_2_check_more.getId()) {

            Intent intent = new Intent(getActivity(), HotExpressActivity.class);
            startActivity(intent);

        } else if (id == module_3_more_title.getId()) {
            //第三个模块更多查看全部

            Intent intent = new Intent(getActivity(), ExpressionPackListActivity.class);
            startActivity(intent);


        } else if (id == module_2_bottom_view.getId()) {
            //换一批
            hotPage++;
            // Wraps past the last page: with three pages, hotPage goes 3 to 4 and is reset to 1.
            if (hotPage > listMap.size()) {
                hotPage = 1;
            }

            List<ExpressionPackBean> expressionPackBeen = doGetMapModule(hotPage);
            ArrayList<ExpressionPackBean> atmp = new ArrayList<ExpressionPackBean>(expressionPackBeen);
            module2Adapter.setDatas(atmp);
        }else if (id  == searchLayout.getId()){

            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        //重置Offset
        offset = 1;
        // Page 1 is fetched again; refreshData sets offset to 2 on a response and back to 1 on
        // failure.
        refreshData();


    }

    private void refreshData() {

        Request request = new Request(Config.getDouTuData(), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {

            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        //设置回调
        request.setCallback(new JsonObjectCallback<SecondPageData>() {
            @Override
            public void onSuccess(SecondPageData entity) {
                if (entity != null) {

                    secondPageVo = entity.data;

                    if (entity.data != null && entity.code.equals("2000")) {

                        //清空列表,重新填充
                        formatData(entity.data,true);

                        String str = gson.toJson(entity.data);
                        dataCache.put("KEY_CACHE_SECONDPAGE", str);

                        //模块二
                        if (listMap != null && listMap.size() > 0) {
                            //记得先设置 查看全部

                            module_2_check_more.setText("查看全部" + " ( " + secondPageVo.emoticonCount + " )  ");

                            //设置Adapter
                            if (listMap != null && listMap.size() > 0) {

                                // A new answer can hold a different number of pages, so "换一批"
                                // starts over from page 1.
                                hotPage = 1;
                                List<ExpressionPackBean> expressionPackBeen = doGetMapModule(hotPage);
                                ArrayList<ExpressionPackBean> atmp = new ArrayList<ExpressionPackBean>(expressionPackBeen);
                                module2Adapter.setDatas(atmp);
                            }


                        }

                        if (module4List != null && module4List.size() > 0) {

                            // Replaces section four with the new first page, dropping any pages
                            // added by load-more.
                            module4Adapter.setDatas(module4List);
                        }
                    } else {

                        Toast.makeText(getActivity(), "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }


                } else {

                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }


                // Every response branch ends the pull indicator, and so does a failure.
                module4RecyclerView.refreshComplete();
                // The refreshed page is page 1, so the next load-more asks for page 2 even if the
                // answer was not a success.
                offset = 2;
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                module4RecyclerView.refreshComplete();
                offset = 1;
            }
        });

        //请求
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);

    }

    @Override
    public void onLoadMore() {
        initDataLoadMore(offset);

    }

    private void initDataLoadMore(int pageNum) {

        // Asks for section four's page pageNum; offset is the page that has not been loaded yet.
        Request request = new Request(Config.getFightExpressionPackByModule(4, pageNum), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {

            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        //设置回调
        request.setCallback(new JsonObjectCallback<ExpressionBeanData>() {
            @Override
            public void onSuccess(ExpressionBeanData entity) {
                if (entity != null) {

                    if (entity.code.equals("2000")) {

                        // offset moves on only after code "2000", so a failed page is asked for
                        // again on the next scroll.
                        offset++;

                        if (entity.data != null && entity.data.size() > 0) {


                            ArrayList<ExpressionBean> tmpList = new ArrayList<ExpressionBean>(entity.data);


                            // New items are appended after the ones already shown.
                            module4Adapter.addDatas(tmpList);
                        }


                    } else {

                        Toast.makeText(getActivity(), "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }


                } else {

                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }


                // Releases the load-more footer in every response branch, so the next scroll can
                // trigger another request.
                module4RecyclerView.loadMoreComplete();
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                module4RecyclerView.loadMoreComplete();
            }
        });

        //请求
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Stops the section three pager's timer, which would otherwise keep running after the screen is gone.
     */
    @Override
    public void onDestroy() {
        // Null when the handler never built section three.
        if (mRollHelper != null) {
            mRollHelper.stopScroll();
        }
        super.onDestroy();
    }
}
