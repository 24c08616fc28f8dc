/*
 * Wires five views to one click listener that tells them apart by view id: back closes the screen,
 * phone and register open dialogs owned by this activity, and QQ and WeChat each start their
 * activity with a login flag in an extra. Nothing is read from the start intent.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.widget.dialog.LoginDialog;
import com.quavadex.pictureproj.widget.dialog.RegStep1Dialog;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

/**
 * Login hub: phone login and registration run in dialogs shown on this activity, which they finish
 * after success; QQ and WeChat login run in their own activities.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as fields only so onClick can compare the clicked view's id against each of them.
     */
    private View backImg, phoneBtn, regBtn, qqBtn, weChatBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        backImg = findViewById(R.id.activity_login_left_icon);
        backImg.setOnClickListener(this);
        phoneBtn = findViewById(R.id.activity_login_phone_btn);
        phoneBtn.setOnClickListener(this);
        regBtn = findViewById(R.id.activity_login_reg_btn);
        regBtn.setOnClickListener(this);
        qqBtn = findViewById(R.id.activity_login_qq_btn);
        qqBtn.setOnClickListener(this);
        weChatBtn = findViewById(R.id.activity_login_wechat_btn);
        weChatBtn.setOnClickListener(this);
    }

    /**
     * Left empty because this screen takes no extras.
     */
    @Override
    protected void initIntentParam(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Branches are tested in order, so if two of these views shared an id only the first
        // matching branch would run.
        if (id == backImg.getId()) {
            finish();
        } else if (id == phoneBtn.getId()) {
            // The dialog is given this activity as its context, which is what lets it finish the
            // activity after success.
            new LoginDialog(this).show();
        } else if (id == regBtn.getId()) {
            new RegStep1Dialog(this).show();
        } else if (id == qqBtn.getId()) {
            Intent intent = new Intent(this, TencentCallActivity.class);
            // The extra key is the receiving activity's simple class name, so the receiver has to
            // read the same key to see FLAG_LOGIN.
            intent.putExtra("TencentCallActivity", TencentCallActivity.FLAG_LOGIN);
            startActivity(intent);
        } else if (id == weChatBtn.getId()) {
            Intent intent = new Intent(this, WXEntryActivity.class);
            // Same pattern as the QQ branch: key "WXEntryActivity" with that class's login
            // constant as the value.
            intent.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_LOGIN);
            startActivity(intent);
        }
    }
}
