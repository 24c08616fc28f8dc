package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.fragment.MenuDetailFragment;

/**
 * A home menu item's page: its name in the title bar and MenuDetailFragment below.
 */
public class MenuDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_detail);
        ImageView backImg = (ImageView) findViewById(R.id.activity_menu_detail_left_icon);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.activity_menu_detail_title)).setText(getIntent().getStringExtra("title"));
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_menu_detail_content, MenuDetailFragment.newInstance()).commit();
        }
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }
}
