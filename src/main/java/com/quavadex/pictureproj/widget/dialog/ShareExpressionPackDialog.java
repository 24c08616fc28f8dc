/*
 * Bottom-sheet dialog that starts app-share flows for five targets, plus a back button that
 * dismisses it. Each click builds an Intent for WXEntryActivity, WBShareActivity or
 * TencentCallActivity, adds a mode extra but no file path, and starts it. The dialog stays open
 * after a share, and only back closes it. show() places the window at full screen width at the
 * bottom, and does so only on the first show.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.WBShareActivity;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

public class ShareExpressionPackDialog extends AnimDialog implements View.OnClickListener {
    private ImageView weChatImg;
    private ImageView momentsImg;
    private ImageView weiboImg;
    private ImageView qqImg;
    private ImageView qqZoneImg;
    private ImageView back;

    public ShareExpressionPackDialog(Context ctx) {
        super(ctx);
    }

    @Override
    public void initView() {
        // Inflated without a parent; show() applies the width, gravity and bottom-in animation to
        // the window.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_expression_pack_layout, null);
        dialogView.setFocusable(true);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        weChatImg = dialogView.findViewById(R.id.dialog_share_pack_share_wechat);
        weChatImg.setOnClickListener(this);
        momentsImg = dialogView.findViewById(R.id.dialog_share_pack_share_moments);
        momentsImg.setOnClickListener(this);
        weiboImg = dialogView.findViewById(R.id.dialog_share_pack_share_sina_weibo);
        weiboImg.setOnClickListener(this);
        qqImg = dialogView.findViewById(R.id.dialog_share_pack_share_qq);
        qqImg.setOnClickListener(this);
        qqZoneImg = dialogView.findViewById(R.id.dialog_share_pack_share_qqzone);
        qqZoneImg.setOnClickListener(this);
        back = dialogView.findViewById(R.id.dialog_share_pack_main_title_back);
        back.setOnClickListener(this);
    }

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            // window stays non-null after the first show, so the window setup runs once.
            if (window == null) {
                window = dialog.getWindow();
                window.setLayout(MyApplication.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setContentView(dialogView);
                window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each target reads its own extra key: "WXEntryActivity" with a constant, "flag" for
        // WBShareActivity and "TencentCallActivity" for both QQ targets.
        if (id == weChatImg.getId()) {//wei xin
            //分享到微信
            Intent i = new Intent(context, WXEntryActivity.class);
            i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_APP_TO_SESSION);
            context.startActivity(i);
        } else if (id == momentsImg.getId()) {//moments
            //分享到朋友圈
            Intent i = new Intent(context, WXEntryActivity.class);
            i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_APP_TO_TIMELINE);
            context.startActivity(i);
        } else if (id == weiboImg.getId()) {//sina weibo
            //分享到微博
            Intent i = new Intent(context, WBShareActivity.class);
            i.putExtra("flag", "FLAG_SHARE_APP");
            context.startActivity(i);
        } else if (id == qqImg.getId()) {//qq
            //分享到QQ
            Intent i = new Intent(context, TencentCallActivity.class);
            i.putExtra("TencentCallActivity", "FLAG_SHARE_APP");
            context.startActivity(i);
        } else if (id == qqZoneImg.getId()) {//qq zone
            //分享到QQ空间
            Intent i = new Intent(context, TencentCallActivity.class);
            // The QQ and QZone buttons start the same activity and differ only in this mode
            // string.
            i.putExtra("TencentCallActivity", "FLAG_SHARE_APP_QZONE");
            context.startActivity(i);
        } else if (id == back.getId()) {
            dismiss();
        }
    }

}
