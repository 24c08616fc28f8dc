/*
 * Displays ExpressionBean items as image cells. A tap either opens a screen chosen by the item's
 * type or, in delete mode, removes the item from the user's collection. setIsShowDelete turns
 * delete mode on or off for all cells by showing each holder's dot, and a click reads that dot's
 * visibility to choose between doCommitDelete and navigation. doCommitDelete sends a request
 * through RequestManager; on a "2000" response code it drops the bean from dataList and refreshes.
 * Tags are drawn only when the two-argument constructor enabled them.
 */
package com.quavadex.pictureproj.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.PTuEditorActivity;
import com.quavadex.pictureproj.activity.ShareImageActivity;
import com.quavadex.pictureproj.activity.UpdateEditorActivity;
import com.quavadex.pictureproj.activity.WebViewActiveActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ImageTagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： ExpressionBean列表适配器
 */
public class ExpressionAdapter extends RecyclerView.Adapter<ExpressionAdapter.ViewHolder> {

    private Context context;

    /**
     * Delete-mode flag, read on every bind to show or hide each item's dot.
     */
    private boolean isShowDelete;

    public List<ExpressionBean> dataList = new ArrayList<>();

    /**
     * Set only through the two-argument constructor; while it is false the tag label is always
     * hidden.
     */
    private boolean isShowTag = false;

    public ExpressionAdapter(Context context) {
        this.context = context;
    }

    public ExpressionAdapter(Context context,boolean isShowTag) {
        this.context = context;
        this.isShowTag = isShowTag;
    }

    /**
     * Appends; null or empty input is ignored and no refresh happens.
     */
    public void addDatas(ArrayList<ExpressionBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items; a null or empty argument returns before clearing, so the list cannot be
     * emptied through this method.
     */
    public void setDatas(ArrayList<ExpressionBean> pictureObjList){
        if(null==pictureObjList || pictureObjList.size()<1 ) return;
        this.dataList.clear(); //每次携带的都是完整的数据，可以先清空原来数据
        this.dataList.addAll(pictureObjList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_content, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder( final ViewHolder viewHolder, final int position) {
        final  ExpressionBean bean = dataList.get(position);
        viewHolder.title.setText(bean.name);
        GlideUtils.setImageViewByThumb(context, bean.url, R.drawable.default_img, viewHolder.imgView);
        viewHolder.imgView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dot's visibility stands in for delete mode here, so a click follows whatever
                // was last bound rather than reading isShowDelete directly.
                if(viewHolder.imgDot.getVisibility()==View.VISIBLE){
                    doCommitDelete(bean);
                }else{
                    //单张图片 分享
                    if(bean.type ==0 ){
                        Intent intent = new Intent(context, ShareImageActivity.class);
                        intent.putExtra("ExpressionBean", bean);
                        context.startActivity(intent);
                    }
                    //图片编辑功能
                    if(bean.type ==1 ){
                        Intent intent = new Intent(context, PTuEditorActivity.class);
                        intent.putExtra("ExpressionBean", bean);
                        context.startActivity(intent);
                    }else if(bean.type ==2 ){
                        Intent intent = new Intent(context, UpdateEditorActivity.class);
                        intent.putExtra("ExpressionBean", bean);
                        context.startActivity(intent);
                    } else if(bean.type ==3 ){//网页活动
                        Intent intent = new Intent(context, WebViewActiveActivity.class);
                        intent.putExtra("ExpressionBean", bean);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Set on every bind because holders are recycled; setIsShowDelete refreshes all items, so
        // this line runs again for each one.
        viewHolder.imgDot.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

        // Only the first tag is shown. The label's background must be a GradientDrawable for the
        // cast below to work. Color.parseColor throws IllegalArgumentException on a colorValue it
        // cannot parse; a value in #RRGGBB form, such as #FF0000, gives red.
        if( bean.tagList!=null && bean.tagList.size()>0 && isShowTag ){
            viewHolder.textTag.setVisibility(View.VISIBLE);
            ImageTagBean   tagBean = bean.tagList.get(0);
            viewHolder.textTag.setText(tagBean.name);
            GradientDrawable   myGrad=(GradientDrawable) viewHolder.textTag.getBackground();
            myGrad.setColor( Color.parseColor( tagBean.colorValue ));
        }else{
            viewHolder.textTag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imgView;
        public ImageView imgDot;
        public TextView  textTag;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_image_textView);
            imgView = view.findViewById(R.id.item_image_imageView);
            // setClipToOutline exists from API 21, so devices on older versions skip it and the
            // image is not clipped to the view's outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgView.setClipToOutline(true);
            }
            imgDot = view.findViewById(R.id.item_image_imageView_dot);
            textTag = view.findViewById(R.id.item_image_imageTag);
        }
    }

    /**
     * Triggers a full rebind so every visible holder shows or hides its dot at once.
     */
    public void setIsShowDelete(boolean  isShowDelete){
        this.isShowDelete = isShowDelete;
        notifyDataSetChanged();
    }

    /**
     * 从收藏中删除该表情，成功后移出列表
     */
    private void doCommitDelete(final ExpressionBean  bean) {

        // Sends a GET to the collect URL built from 2, the item id and 0. Headers are attached
        // only when a user is logged in; otherwise the request goes out without them.
        Request request = new Request(Config.getCollectUrl( 2, bean.id,  0 ), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity result) {
                if (result != null) {
                    // Success means the exact string "2000". List.remove finds the bean by equals,
                    // and a full refresh follows because the item's index is not tracked. Any
                    // other code shows a toast with the server's msg appended.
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
        // Set before performRequest, so the value is already on the request when RequestManager
        // receives it.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }
}
