/*
 * Bottom sheet with five share icons, each starting a separate activity that carries out the
 * share. Both WeChat options go to WXEntryActivity and differ only in the constant passed, which
 * picks a chat or the timeline. Weibo, QQ and QZone pass plain string flags under their own keys.
 * The dialog stays open after a share is launched, and it closes when tapped outside.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.WBShareActivity;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

public class ShareAppDialog extends AnimDialog implements View.OnClickListener{
    private ImageView weChatImg, momentsImg, weiboImg, qqImg, qqZoneImg;

    public ShareAppDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_app_layout, null);
        // Focus and outside-touch cancel let the sheet close without a close button; this relies
        // on dialog already existing when initView runs.
        dialogView.setFocusable(true);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        weChatImg = dialogView.findViewById(R.id.dialog_share_wechat);
        weChatImg.setOnClickListener(this);
        momentsImg = dialogView.findViewById(R.id.dialog_share_moments);
        momentsImg.setOnClickListener(this);
        weiboImg = dialogView.findViewById(R.id.dialog_share_weibo);
        weiboImg.setOnClickListener(this);
        qqImg = dialogView.findViewById(R.id.dialog_share_qq);
        qqImg.setOnClickListener(this);
        qqZoneImg = dialogView.findViewById(R.id.dialog_share_qqzone);
        qqZoneImg.setOnClickListener(this);
    }

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            // As in the other dialogs, the window is set up on the first show only: full screen
            // width, bottom gravity and a slide-in animation.
            if (window == null) {
                window = dialog.getWindow();
                window.setLayout(MyApplication.screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setContentView(dialogView);
                window.setWindowAnimations(R.style.Dialog_Anim_Style_Right_In);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == weChatImg.getId()){
            Intent intent = new Intent(context, WXEntryActivity.class);
            // The extra key is the activity's class name, and the value chooses chat sharing; the
            // next branch uses the timeline constant.
            intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_APP_TO_SESSION);
            context.startActivity(intent);
        }else if (id == momentsImg.getId()){
            Intent intent = new Intent(context, WXEntryActivity.class);
            intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_APP_TO_TIMELINE);
            context.startActivity(intent);
        }else if (id == weiboImg.getId()){
            Intent intent = new Intent(context, WBShareActivity.class);
            // Weibo reads its mode from the "flag" key, unlike the other branches.
            intent.putExtra("flag", "FLAG_SHARE_APP");
            context.startActivity(intent);
        }else if (id == qqImg.getId()){
            Intent intent = new Intent(context, TencentCallActivity.class);
            // QQ and QZone use the same activity and key, and only the flag value tells them
            // apart.
            intent.putExtra("TencentCallActivity", "FLAG_SHARE_APP");
            context.startActivity(intent);
        }else if (id == qqZoneImg.getId()){
            Intent intent = new Intent(context, TencentCallActivity.class);
            intent.putExtra("TencentCallActivity", "FLAG_SHARE_APP_QZONE");
            context.startActivity(intent);
        }
    }
}
