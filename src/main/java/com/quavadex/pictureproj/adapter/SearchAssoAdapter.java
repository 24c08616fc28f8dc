/*
 * Shows suggestion words one per row; tapping a row passes that word's text, not its position, to
 * the OnTextItemClickListener. setDatas replaces the whole list on every call.
 */
package com.quavadex.pictureproj.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavadex.pictureproj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 搜索联想词列表适配器
 */
public class SearchAssoAdapter extends RecyclerView.Adapter<SearchAssoAdapter.ViewHolder> {

    /**
     * Public for direct reading; changes made from outside need a notify call.
     */
    public List<String> dataList = new ArrayList<>();
    /**
     * Must be set with setItemTextClickListener before any row is tapped, since onClick calls it
     * directly.
     */
    private OnTextItemClickListener listener;

    public interface OnTextItemClickListener {
        void OnTextItemClick(String content);
    }

    public SearchAssoAdapter(Context context) {
    }

    public void setItemTextClickListener(OnTextItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list, an empty argument included, so old words never stay on screen.
     */
    public void setDatas(ArrayList<String> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_asso, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The word is captured at bind time, so a tap reports exactly the text shown in that row.
        final String text = dataList.get(position);
        viewHolder.title.setText(text);
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnTextItemClick(text);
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
            title = view.findViewById(R.id.item_search_asso_text);
        }
    }
}
