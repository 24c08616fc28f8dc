/*
 * Lists ExpressionBean items as image cells and, for items of type 0, opens a
 * ShareExpressionDialog for the tapped image. Items arrive through setDatas or addDatas. Each bind
 * sets the name, loads url through GlideUtils.setImageViewByThumb with default_img as the
 * placeholder, and wires the image click. Tapping an item of any other type does nothing.
 */
package com.quavadex.pictureproj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.widget.dialog.ShareExpressionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： ExpressionBean列表适配器
 */
public class ExpressionAdapterShowDialog extends RecyclerView.Adapter<ExpressionAdapterShowDialog.ViewHolder> {

    private Context context;

    public List<ExpressionBean> dataList = new ArrayList<>();

    public ExpressionAdapterShowDialog(Context context) {
        this.context = context;
    }

    /**
     * Appends; null or empty input is skipped and no refresh happens.
     */
    public void addDatas(ArrayList<ExpressionBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items; null or empty input returns before clearing, so the old items remain.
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
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final  ExpressionBean bean = dataList.get(position);
        viewHolder.title.setText(bean.name);
        GlideUtils.setImageViewByThumb(context, bean.url, R.drawable.default_img, viewHolder.imgView);

        viewHolder.imgView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //单张图片 分享
                if(bean.type ==0 ){
                    // A new dialog is built on each tap. reset runs before setExpressionBean,
                    // which runs before show.
                    ShareExpressionDialog shareDialog = new ShareExpressionDialog(context);
                    shareDialog.reset();
                    shareDialog.setExpressionBean(bean);
                    shareDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imgView;
        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_image_textView);
            imgView = view.findViewById(R.id.item_image_imageView);
        }
    }
}
