/*
 * Adapts ExpressionBean items into RecyclerView cells inflated from
 * item_image_content_with_rattingbar. Binding sets only each item's name. The image view found in
 * each holder is never loaded and no click handler is attached, so the cells are passive. Data
 * comes in through setDatas, which replaces the list, or addDatas, which appends to it.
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
import com.quavadex.pictureproj.vo.ExpressionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： ExpressionBean列表适配器
 */
public class ExpressPackWithRattingBarAdapter extends RecyclerView.Adapter<ExpressPackWithRattingBarAdapter.ViewHolder> {

    private Context context;
    /**
     * Public backing list, read directly by getItemCount and onBindViewHolder.
     */
    public List<ExpressionBean> dataList = new ArrayList<>();

    public ExpressPackWithRattingBarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and refreshes the whole list; null or empty input is ignored.
     */
    public void addDatas(ArrayList<ExpressionBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Clears and then adds the new items; a null or empty list returns before clearing, so the old
     * items stay in place.
     */
    public void setDatas(ArrayList<ExpressionBean> pictureObjList){
        if(null==pictureObjList || pictureObjList.size()<1 ) return;
        this.dataList.clear(); //每次携带的都是完整的数据，可以先清空原来数据
        this.dataList.addAll(pictureObjList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_content_with_rattingbar, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ExpressionBean data = dataList.get(position);
        viewHolder.title.setText(data.name);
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
            imgView = view.findViewById(R.id.item_image_content_with_rattingBar_image);
            title = view.findViewById(R.id.item_image_content_with_rattingBar_text);
        }
    }
}
