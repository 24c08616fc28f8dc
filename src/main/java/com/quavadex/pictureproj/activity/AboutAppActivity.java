/*
 * Shows an about screen where the back icon closes it and the version text reads "V" plus the
 * installed package's versionName, for example "V1.2.0" for versionName 1.2.0.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;

public class AboutAppActivity extends BaseActivity {

    private ImageView backImg;
    private TextView versionView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app_layout);
        initView();
    }

    private void initView() {
        backImg = findViewById(R.id.activity_about_app_left_icon);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionView = findViewById(R.id.activity_about_app_version_text);
        try {
            // Reads this app's own package info; a NameNotFoundException is only logged, leaving
            // the text as the layout set it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = packageInfo.versionName;
            // A null or empty versionName leaves the text unchanged instead of showing a bare "V".
            if (appVersion != null && appVersion.length() > 0) {
                versionView.setText("V" + appVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * This screen reads no intent extras.
     */
    @Override
    protected void initIntentParam(Intent intent) {

    }
}
