/*
 * Keeps single selection over a list of StringText tabs: each item's isHighLite flag is the
 * selection state and is drawn through setSelected. A tap sets that flag for the tapped position
 * only, redraws the list and then reports the position to the listener.
 */
package com.quavadex.pictureproj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.vo.StringText;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 左侧标签列表适配器，点击的标签高亮，其它取消高亮
 */
public class LeftTabTextViewAdapter extends RecyclerView.Adapter<LeftTabTextViewAdapter.ViewHolder> {

    public List<StringText> dataList = new ArrayList<>();
    /**
     * Must be set with setTabTitleClickListener before the first tap, because onClick calls it
     * directly.
     */
    private OnTabTitleClickListener listener;

    public interface OnTabTitleClickListener {
        void OnTabTitleClick(int position);
    }

    public LeftTabTextViewAdapter(Context context) {
    }

    public void setTabTitleClickListener(OnTabTitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list. A null or empty argument keeps the current items.
     */
    public void setDatas(ArrayList<StringText> dataList) {
        if (null == dataList || dataList.size() < 1) return;
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_left_tab_text, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        StringText stringText = dataList.get(position);
        viewHolder.title.setText(stringText.string);
        // setSelected lets the row's selector drawable or colour reflect the highlight.
        viewHolder.title.setSelected(stringText.isHighLite);
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four tabs and a tap on position 2 the flags become false, false, true,
                // false, so the earlier highlight is cleared in the same pass.
                for (int i = 0; i < dataList.size(); i++) {
                    dataList.get(i).isHighLite = i == position;
                }
                // Redraws all rows, not just the tapped one, so the previously selected row loses
                // its highlight.
                notifyDataSetChanged();
                // Called after the flags change, so the listener already sees the new selection in
                // dataList.
                listener.OnTabTitleClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_left_tab_text);
        }
    }
}
