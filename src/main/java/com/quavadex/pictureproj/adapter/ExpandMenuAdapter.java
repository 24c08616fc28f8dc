/*
 * Adapts a list of MenuBean items into a RecyclerView of menu cells, each showing a name, an image
 * and a new-content dot. Callers fill the list through setDatas or addDatas and register an
 * OnItemClickListener. Binding picks each item's image and wires its click. A click reports the
 * position to the listener and then clears that item's dot through noticeItemDotChanged.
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
import com.quavadex.pictureproj.vo.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： MenuBean列表适配器
 */
public class ExpandMenuAdapter extends RecyclerView.Adapter<ExpandMenuAdapter.ViewHolder> {

    private Context context;
    /**
     * Optional; while it is null, image clicks do nothing at all, and that includes not clearing
     * the dot.
     */
    private OnItemClickListener listener;

    /**
     * Public and shared with callers; getItemCount and every bind read it directly, so callers who
     * change it must notify the adapter themselves.
     */
    public List<MenuBean> dataList = new ArrayList<>();

    public ExpandMenuAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View v, int position);
    }

    /**
     * Appends to the current items; a null or empty list is ignored and no refresh happens.
     */
    public void addDatas(ArrayList<MenuBean> dataList){
        if(null==dataList ||  dataList.size()<1 ) return;
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces all items; a null or empty argument returns early, so the old items stay shown and
     * this method cannot empty the list.
     */
    public void setDatas(ArrayList<MenuBean> pictureObjList){
        if(null==pictureObjList || pictureObjList.size()<1 ) return;
        this.dataList.clear(); //每次携带的都是完整的数据，可以先清空原来数据
        this.dataList.addAll(pictureObjList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        MenuBean data = dataList.get(position);
        viewHolder.title.setText(data.name);
        // Only the item at index 9 with isOpenClose set shows a toggle icon, with no URL loaded:
        // close true gives ic_menu_open, false gives ic_menu_close. Every other item loads
        // coverUrl with default_img as its placeholder.
        if( position== 9  && data.isOpenClose){
            if( data.close ){
                GlideUtils.setImageViewNoThumb(context, null , R.drawable.ic_menu_open, viewHolder.imgView);
            }else{
                GlideUtils.setImageViewNoThumb(context, null , R.drawable.ic_menu_close, viewHolder.imgView);
            }
        }else{
            GlideUtils.setImageViewNoThumb(context, data.coverUrl , R.drawable.default_img, viewHolder.imgView);
        }
        // position is captured as final at bind time, so the click reports the index this holder
        // was bound with.
        viewHolder.imgView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClick(v, position);
                    //有新消息通知 状态
                    noticeItemDotChanged(position);
                }
            }
        });

        // Any nonzero haveNew shows the dot and 0 hides it; both branches set visibility because
        // holders are recycled.
        if(data.haveNew == 0 ){
            viewHolder.imgDot.setVisibility(View.GONE);
        }else{
            viewHolder.imgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * 更新状态
     */
    public void noticeItemDotChanged(int position){
        // Swaps in a fresh copy with haveNew set to 0 instead of changing the existing object,
        // carrying over id, close, isOpenClose, coverUrl, defaultId and name.
        MenuBean  menuBean =  dataList.get(position);
        MenuBean  tmp = new MenuBean();
        tmp.id = menuBean.id;
        tmp.haveNew =  0 ;
        tmp.close = menuBean.close;
        tmp.isOpenClose = menuBean.isOpenClose;
        tmp.coverUrl = menuBean.coverUrl;
        tmp.defaultId = menuBean.defaultId;
        tmp.name = menuBean.name;
        dataList.set(position,tmp);
        notifyItemChanged(position + 1 );
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imgView;
        public ImageView imgDot;
        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_menu_textView);
            imgView = view.findViewById(R.id.item_menu_imageView);
            imgDot = view.findViewById(R.id.item_menu_dot);
        }
    }
}
