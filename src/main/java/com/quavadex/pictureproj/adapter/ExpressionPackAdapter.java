/*
 * Displays ExpressionPackBean albums as image cells. A tap either opens
 * ExpressionPackDetailActivity or, in delete mode, removes the album from the user's collection.
 * setIsShowDelete shows or hides every cell's dot, and a tap checks that dot's visibility to pick
 * doCommitDelete or navigation. doCommitDelete sends the request through RequestManager; when the
 * response code is "2000" it removes the bean from dataList and refreshes the whole list.
 */
package com.quavadex.pictureproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.ExpressionPackDetailActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.ExpressionPackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： ExpressionPackBean列表适配器
 */
public class ExpressionPackAdapter extends RecyclerView.Adapter<ExpressionPackAdapter.ViewHolder> {

    private Context context;

    /**
     * Delete-mode flag, read on each bind to decide whether the dot shows.
     */
    private boolean isShowDelete;

    public List<ExpressionPackBean> dataList = new ArrayList<>();

    public ExpressionPackAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends; null or empty input is ignored and no refresh happens.
     */
    public void addDatas(ArrayList<ExpressionPackBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items; a null or empty argument returns before clearing, so the old albums stay
     * shown.
     */
    public void setDatas(ArrayList<ExpressionPackBean> dataList){
        if(null==dataList || dataList.size()<1 ) return;
        this.dataList.clear(); //每次携带的都是完整的数据，可以先清空原来数据
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_content, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final  ExpressionPackBean bean = dataList.get(position);
        viewHolder.title.setText(bean.name);
        GlideUtils.setImageViewByThumb(context, bean.coverUrl, R.drawable.default_img, viewHolder.imgView);

        viewHolder.imgView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A visible dot means delete mode, so the tap removes the album instead of opening
                // it.
                if(viewHolder.imgDot.getVisibility()==View.VISIBLE){
                    doCommitDelete(bean);
                }else{
                    //专辑的详情
                    Intent intent = new Intent(context, ExpressionPackDetailActivity.class);
                    intent.putExtra("ExpressionPackBean", bean);
                    context.startActivity(intent);
                }
            }
        });

        // Set on every bind because holders are recycled, so a reused cell never keeps a stale
        // dot.
        viewHolder.imgDot.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imgView;
        public ImageView imgDot;
        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_image_textView);
            imgView = view.findViewById(R.id.item_image_imageView);
            imgDot = view.findViewById(R.id.item_image_imageView_dot);
        }
    }

    /**
     * Triggers a full rebind so the dot changes on every visible cell at once.
     */
    public void setIsShowDelete(boolean  isShowDelete){
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * 从收藏中删除该专辑，成功后移出列表
     */
    private void doCommitDelete(final  ExpressionPackBean  bean) {

        // Sends a GET to the collect URL built from 1, the album id and 0. The User-Agent and
        // Authorization headers are sent only when currentUser is set.
        Request request = new Request(Config.getCollectUrl( 1, bean.id,  0) , Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                if (result != null) {
                    // Only the exact code "2000" removes the album, which List.remove finds by
                    // equals. Other codes show a toast with the server's msg, a null result shows
                    // a generic failure toast, and a network failure shows a separate toast.
                    if (result.code.equals("2000") ) {
                        dataList.remove(bean);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context,"获取数据失败"+result.msg,Toast.LENGTH_SHORT ).show();
                    }
                } else {
                    Toast.makeText(context,"获取数据失败",Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT ).show();
            }
        });
        // Set before the request is handed to RequestManager, so it is already in place when the
        // request runs.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }
}
