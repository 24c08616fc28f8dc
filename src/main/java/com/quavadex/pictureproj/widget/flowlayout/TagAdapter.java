/*
 * List-backed BaseAdapter whose views are text tags showing each item's String.valueOf.
 * clearAndAddAll replaces the contents and notifies observers, which is how FlowTagLayout knows to
 * rebuild. The click listener is stored here for that layout to call.
 */
package com.quavadex.pictureproj.widget.flowlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavadex.pictureproj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowTagLayout的标签适配器，每项一个文字标签
 */
public class TagAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> dataList = new ArrayList<>();
    /**
     * Package-private so that FlowTagLayout can call it directly. It stays null until
     * setOnTagClick is called.
     */
    OnTagClickListener listener;

    /**
     * Called by FlowTagLayout with the tapped tag's text.
     */
    public interface OnTagClickListener {
        void OnTagClick(String text);
    }

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setOnTagClick(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void clearAndAddAll(List<T> datas) {
        dataList.clear();
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not show until the next call.
        dataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its item across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call and ignores convertView. Passing parent with false
        // gives the item its layout params without attaching it.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_flow_tag, parent, false);
        textView.setText(String.valueOf(dataList.get(position)));
        return textView;
    }
}
