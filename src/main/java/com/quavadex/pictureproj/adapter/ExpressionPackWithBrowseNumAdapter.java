/*
 * Holds a growing list of ExpressionPackBean items and binds each one to a row showing name,
 * category, browse count and cover. addDatas appends a page of results, setDatas replaces the
 * list, and both redraw everything. Tapping a row starts ExpressionPackDetailActivity with the
 * bound bean as the "ExpressionPackBean" extra.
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

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.ExpressionPackDetailActivity;
import com.quavadex.pictureproj.utils.GlideUtils;
import com.quavadex.pictureproj.vo.ExpressionPackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： ExpressionPackBean列表适配器，带浏览数
 */
public class ExpressionPackWithBrowseNumAdapter extends RecyclerView.Adapter<ExpressionPackWithBrowseNumAdapter.ViewHolder> {

    /**
     * Used to load covers and to start the detail activity; startActivity is called without
     * FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity.
     */
    private Context context;
    /**
     * Public, so callers can read it directly; any change made to it from outside needs a notify
     * call before the list redraws.
     */
    public List<ExpressionPackBean> dataList = new ArrayList<>();

    public ExpressionPackWithBrowseNumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the current list. A null or empty argument is ignored.
     */
    public void addDatas(ArrayList<ExpressionPackBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        // A full data-set change is signalled even for an append, so every visible row binds
        // again.
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list. A null or empty argument keeps the current items.
     */
    public void setDatas(ArrayList<ExpressionPackBean> dataList){
        if(null==dataList || dataList.size()<1 ) return;
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pack_browse_num, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The bean is captured per bind, so the click listener set below always opens the item
        // that row shows now.
        final ExpressionPackBean data = dataList.get(position);
        viewHolder.title.setText(data.name);
        viewHolder.category.setText(data.categoryName);
        // The count is concatenated with a fixed suffix; browseNum 12 gives "12" followed by that
        // suffix.
        viewHolder.browseNum.setText(data.browseNum + "次浏览");
        // R.drawable.default_img is passed along with the cover URL to GlideUtils.
        GlideUtils.setImageViewByThumb(context, data.coverUrl, R.drawable.default_img, viewHolder.imgView);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //专辑的详情
                Intent intent = new Intent(context, ExpressionPackDetailActivity.class);
                // Putting the bean in an Intent compiles only because ExpressionPackBean is
                // Serializable or Parcelable, and the detail screen has to read it back under the
                // same key.
                intent.putExtra("ExpressionPackBean", data);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView category;
        public TextView browseNum;
        public ImageView imgView;

        public ViewHolder(View view) {
            super(view);
            imgView = view.findViewById(R.id.item_pack_browse_num_image);
            title = view.findViewById(R.id.item_pack_browse_num_name);
            category = view.findViewById(R.id.item_pack_browse_num_category);
            browseNum = view.findViewById(R.id.item_pack_browse_num_count);
        }
    }
}
