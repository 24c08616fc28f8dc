/*
 * Feeds a pager with one ImageFragment per string in the supplied list, each built on demand in
 * getItem from the string at that position. The list's size sets the page count, and the list is
 * held by reference, not copied. Every fragment's click is forwarded to one adapter-level
 * listener, so a caller registers once for all pages.
 */
package com.quavadex.pictureproj.widget.zoomimageview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 图片的pagerAdapter
 */

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final String IMAGE_URL = "image";
    List<String> mDatas;
    private OnImageAdapterClickListener listener;

    public interface OnImageAdapterClickListener {
        void OnImageAdapterClick();
    }

    public ImageViewPagerAdapter(FragmentManager fm, List data) {
        super(fm);
        this.mDatas = data;
    }

    @Override
    public Fragment getItem(int position) {
        String urlInfo = mDatas.get(position);
        ImageFragment fragment = ImageFragment.newInstance(urlInfo);
        // The listener field is read when the click happens, not when the fragment is built, so a
        // listener set later still receives clicks from existing pages; with none set, clicks are
        // dropped.
        fragment.setOnFragmentClickListener(new ImageFragment.OnFragmentClickListener() {
            @Override
            public void OnFragmentClick() {
                if (listener != null) {
                    listener.OnImageAdapterClick();
                }
            }
        });
        return fragment;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void setOnImageAdapterClickListener(OnImageAdapterClickListener listener) {
        this.listener = listener;
    }
}
