/*
 * Shows the finished captioned image from the file path passed in by PTuEditorActivity, under the
 * passed title, and offers an enlarged view, sharing to WeChat chat or moments, sharing to QQ, and
 * saving to the gallery. The file is decoded once into bitmap when the screen opens. When that
 * decode succeeded, every click first writes the file again from the bitmap if it no longer
 * exists, before the chosen action gets the path. QQ sharing and gallery saving run only when the
 * decode succeeded.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import java.io.File;

public class PTuEditorFinishActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImg;
    private TextView titleText;
    private TextView reEdit;
    private ImageView contentImg;
    private LinearLayout weChatShare;
    private LinearLayout momentsShare;
    private LinearLayout qqShare;
    private LinearLayout downLoad;

    /**
     * Path of the cached image; onClick can replace it when the file is written again under the
     * same file name.
     */
    private String filePath;
    private String title;
    /**
     * Decoded from filePath in setViewInfo; it stays null when BitmapFactory cannot decode the
     * file, which also turns off the rewrite in onClick.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p_tu_finish_layout);
        filePath = getIntent().getStringExtra("filePath");
        title = getIntent().getStringExtra("title");
        initView();
        setViewInfo();
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    private void initView(){
        backImg = findViewById(R.id.activity_p_tu_finish_left_icon);
        backImg.setOnClickListener(this);
        titleText = findViewById(R.id.activity_p_tu_finish_title);
        reEdit = findViewById(R.id.activity_p_tu_finish_re_edit);
        reEdit.setOnClickListener(this);
        contentImg = findViewById(R.id.activity_p_tu_finish_image);
        contentImg.setOnClickListener(this);
        weChatShare = findViewById(R.id.activity_p_tu_finish_share_wechat);
        weChatShare.setOnClickListener(this);
        momentsShare = findViewById(R.id.activity_p_tu_finish_share_moments);
        momentsShare.setOnClickListener(this);
        qqShare = findViewById(R.id.activity_p_tu_finish_share_qq);
        qqShare.setOnClickListener(this);
        downLoad = findViewById(R.id.activity_p_tu_finish_share_download);
        downLoad.setOnClickListener(this);
    }

    private void setViewInfo() {
        titleText.setText(title);
        bitmap = BitmapFactory.decodeFile(filePath);
        if(bitmap != null) {
            contentImg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A QQ share deletes the file it was handed, so it is written again from the shown image.
        if (bitmap != null && !new File(filePath).exists()) {
            // The rewritten copy keeps the old name, and its new absolute path replaces filePath
            // for this click and later ones.
            filePath = AppPathMgr.getInstance().saveBitmap2CacheFile(new File(filePath).getName(), bitmap).getAbsolutePath();
        }
        // The rewrite above runs before this branch, so even back and re-edit clicks can trigger
        // it.
        if(id == backImg.getId()){
            finish();
        }else if( id == reEdit.getId()){
            // Re-edit only closes this screen; PTuEditorActivity was not finished when it started
            // this one, so it shows again.
            finish();
        }else if( id == contentImg.getId()){
            Intent intent = new Intent(this,ZoomImageviewActivity.class);
            // A local file path is passed under the "URL" key.
            intent.putExtra("URL",filePath);
            startActivity(intent);
        }else if(id == weChatShare.getId()){
            Intent intent = new Intent(this,WXEntryActivity.class);
            intent.putExtra("filePath",filePath);
            // Chat and moments shares use the same entry activity and differ only in the mode
            // constant; neither depends on bitmap.
            intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION);
            startActivity(intent);
        }else if(id == momentsShare.getId()){
            Intent intent = new Intent(this,WXEntryActivity.class);
            intent.putExtra("filePath",filePath);
            intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE);
            startActivity(intent);
        }else if(id == qqShare.getId()){
            if(bitmap != null) {
                Intent intent = new Intent(this, TencentCallActivity.class);
                intent.putExtra("TencentCallActivity", "FLAG_SHARE_IMAGE");
                intent.putExtra("filePath", filePath);
                startActivity(intent);
            }
        }else if(id == downLoad.getId()){
            if(bitmap != null) {
                // Saves only when the file is present; the toast reporting success is shown once
                // saveImageToGallery returns, and the gallery copy uses the file's own name.
                File file = new File(filePath);
                if (file != null && file.exists()) {
                    AppPathMgr.getInstance();
                    AppPathMgr.saveImageToGallery(this, file, file.getName());
                    Toast.makeText(this,"保存相册成功",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
