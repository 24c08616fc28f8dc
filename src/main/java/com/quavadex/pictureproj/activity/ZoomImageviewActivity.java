/*
 * Wraps the single "URL" extra in a one-element list, so the ViewPager has exactly one page, which
 * the ImageViewPagerAdapter builds from the fragment manager.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.widget.zoomimageview.ImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image in the "URL" extra (a local path or an http URL) full screen. A tap closes it.
 */
public class ZoomImageviewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_imageview);
        List<String> urls = new ArrayList<>();
        // A missing extra puts a null entry in the list; the page count stays one.
        urls.add(getIntent().getStringExtra("URL"));
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), urls);
        adapter.setOnImageAdapterClickListener(new ImageViewPagerAdapter.OnImageAdapterClickListener() {
            @Override
            public void OnImageAdapterClick() {
                finish();
            }
        });
        ViewPager viewPager = findViewById(R.id.activity_zoom_imageview_viewPager);
        viewPager.setAdapter(adapter);
    }

    /**
     * Empty because onCreate reads the "URL" extra itself.
     */
    @Override
    protected void initIntentParam(Intent intent) {

    }
}
