/*
 * A settings screen that shows the cache size, opens the user agreement and about pages, clears
 * the cache and logs out. The cache size is measured once in onCreate. Clearing deletes the cache
 * directory recursively and writes a fixed zero label instead of measuring again. Logout removes
 * the stored user preference and clears MyApplication.currentUser, then closes the screen.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.FileSizeUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    //返回
    private ImageView backImg;
    //用户协议
    private RelativeLayout agreementLayout;
    //关于
    private RelativeLayout aboutAppLayout;
    //清除缓存
    private RelativeLayout clearCacheLayout;
    //登出
    private TextView logoutBtn;
    //清除缓存尺寸
    private TextView cacheText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        initView();
        // This must follow initView, because cacheText is looked up there. The size is not
        // refreshed when the screen is resumed.
        String cacheSize = FileSizeUtil.getAutoFileOrFilesSize(AppPathMgr.getInstance().getCacheFile().getAbsolutePath());
        cacheText.setText("(" + cacheSize + ")");
    }


    @Override
    protected void initIntentParam(Intent intent) {

    }
    private void initView() {
        backImg = findViewById(R.id.activity_setting_back_icon);
        backImg.setOnClickListener(this);
        agreementLayout = findViewById(R.id.activity_setting_agreement_layout);
        agreementLayout.setOnClickListener(this);
        aboutAppLayout = findViewById(R.id.activity_setting_about_app_layout);
        aboutAppLayout.setOnClickListener(this);
        cacheText = findViewById(R.id.activity_setting_clear_cache_content);
        clearCacheLayout = findViewById(R.id.activity_setting_clear_cache_layout);
        clearCacheLayout.setOnClickListener(this);
        logoutBtn = findViewById(R.id.activity_setting_logout_btn);
        logoutBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            finish();
        }
        else if (id == agreementLayout.getId()) {
            // The page title and address are passed as the "title" and "url" extras.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://agreement.example/html/user-agreement");
            startActivity(intent);
        }
        else if (id == aboutAppLayout.getId()) {
            Intent intent = new Intent(this, AboutAppActivity.class);
            startActivity(intent);
        }
        else if (id == clearCacheLayout.getId()) {
            // The label is set to a fixed text rather than measuring the directory again.
            FileSizeUtil.RecursionDeleteFile(AppPathMgr.getInstance().getCacheFile());
            cacheText.setText("( 0B )");
            Toast.makeText(this, "清理成功", Toast.LENGTH_SHORT).show();
        }
        else if (id == logoutBtn.getId()) {
            if (MyApplication.currentUser != null) {
                // Both the stored and the in-memory user are cleared, so later requests that check
                // currentUser go out without user headers.
                PrefMgr.getInstance(this).remove("KEY_CURRENT_USER");
                MyApplication.currentUser = null;
                Toast.makeText(this, "推出登录", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, "已经推出登录", Toast.LENGTH_SHORT).show();
            }
            // The screen closes whether or not a user was logged in.
            finish();
        }

    }
}
