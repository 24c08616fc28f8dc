/*
 * Shows one expression image from the launching intent and lets the user share it to WeChat chat,
 * WeChat Moments or QQ, save it to the gallery, or mark it as collected on the server. onCreate
 * reads the bean, initView wires every button to onClick, and setViewInfo starts the Glide load
 * and the collect lookup. The loaded image is kept in either bitmap or gifDrawable. Download and
 * all three share paths write it to a cache file held in saveImgFile, which later actions reuse
 * while it exists and is non-empty. The collect icon and isCollect change only when the server
 * replies with code "2000".
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.ExpressionBean;
import com.quavadex.pictureproj.vo.ObjectVo;
import com.quavadex.pictureproj.vo.ObjectVoData;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import java.io.File;

/**
 * The activity is the click listener for every button, so onClick tells them apart by view id.
 */
public class ShareImageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout momentsShare, qqShare, weChatShare, downLoad, collectLayout;
    private ImageView backImg, contentImg, collectImg;
    /**
     * Starts false, so a tap before the server lookup answers sends an "add" request. doCollect
     * reads it to choose the flag it sends.
     */
    private boolean isCollect = false;
    private TextView titleText;
    /**
     * Only one of bitmap and gifDrawable is ever set, because setViewInfo takes exactly one load
     * branch. Both stay null until Glide delivers the image.
     */
    private Bitmap bitmap;
    /**
     * Shared by download and the three share methods, so the first action writes the file and
     * later actions pass the same path. It is written again only if it is missing or has length 0.
     */
    private File saveImgFile;
    /**
     * Name of the most recently written cache file. The download branch passes it to
     * saveImageToGallery together with saveImgFile.
     */
    private String fileName;
    private GifDrawable gifDrawable;
    private ExpressionBean bean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image_layout);
        // If the extra is missing, bean is null and setViewInfo does nothing, so no image or title
        // is shown and no collect lookup runs.
        bean = (ExpressionBean) getIntent().getSerializableExtra("ExpressionBean");
        initView();
        // Must come after initView, because both load callbacks and initCollectInfo write to views
        // that initView looks up.
        setViewInfo();
    }

    private void initView() {
        backImg = findViewById(R.id.activity_share_image_left_icon);
        backImg.setOnClickListener(this);
        titleText = findViewById(R.id.activity_share_image_title);

        contentImg = findViewById(R.id.activity_share_image_image);

        weChatShare = findViewById(R.id.activity_share_image_share_wechat);
        weChatShare.setOnClickListener(this);

        momentsShare = findViewById(R.id.activity_share_image_share_moments);
        momentsShare.setOnClickListener(this);

        qqShare = findViewById(R.id.activity_share_image_share_qq);
        qqShare.setOnClickListener(this);

        downLoad = findViewById(R.id.activity_share_image_share_download);
        downLoad.setOnClickListener(this);

        collectLayout = findViewById(R.id.activity_share_image_share_collect);
        collectLayout.setOnClickListener(this);

        collectImg = findViewById(R.id.activity_share_image_collect_img);
    }

    private void setViewInfo() {
        if (bean != null) {
            titleText.setText(bean.name);
            // The format is chosen from the URL text alone. A URL such as "a/b.gif?x=1" contains
            // ".gif" and takes the GIF path, while ".Gif" matches neither check and is loaded as a
            // bitmap.
            if (bean.url.contains(".gif") || bean.url.contains(".GIF")) {
                Glide.with(this).load(bean.url)
                        .asGif()
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                gifDrawable = resource;
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(contentImg);
            } else {
                // A SimpleTarget is used instead of into(contentImg) so the decoded bitmap can be
                // kept for saving. That means the callback must also set it on the view.
                Glide.with(this).load(bean.url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                bitmap = resource;
                                contentImg.setImageBitmap(resource);
                            }
                        });
            }

            // Called only inside the null check, because initCollectInfo reads bean.type and
            // bean.id.
            initCollectInfo();
        }

    }

    /**
     * The share and download buttons ignore taps until the bitmap or the GIF has loaded.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            finish();
        } else if (id == weChatShare.getId()) {
            if (bitmap != null || gifDrawable != null) {
                doShareToWeChatSession();
            }
        } else if (id == momentsShare.getId()) {
            if (bitmap != null || gifDrawable != null) {
                doShareToWeChatMoments();
            }
        } else if (id == qqShare.getId()) {
            if (bitmap != null || gifDrawable != null) {
                doShareToQQ();
            }
        } else if (id == downLoad.getId() && (bitmap != null || gifDrawable != null)) {
            // A GIF with non-null data is saved as .gif. Otherwise the bitmap is saved as .jpg. If
            // an earlier share already wrote a file, that same file is copied to the gallery.
            if (gifDrawable != null && gifDrawable.getData() != null) {
                if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                    // The current time in milliseconds makes each newly written cache file name
                    // distinct.
                    fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                    saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
                }
            } else if (bitmap != null) {
                if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                    fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                    saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
                }
            }
            AppPathMgr.getInstance();
            AppPathMgr.saveImageToGallery(this, saveImgFile, fileName);
            Toast.makeText(this, "保存相册成功", Toast.LENGTH_SHORT).show();
        } else if (id == collectLayout.getId()) {
            doCollect();
        }
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    /**
     * Chooses GIF mode only when the drawable has data, and the extra names the matching image or
     * GIF session mode. WXEntryActivity gets the mode under the key "WXEntryActivity" and the file
     * under "filePath".
     */
    private void doShareToWeChatSession() {
        Intent weChatIntent = new Intent(this, WXEntryActivity.class);
        if (gifDrawable != null && gifDrawable.getData() != null) {
            if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
            }
            weChatIntent.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_SESSION);
        } else if (bitmap != null) {
            if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
            }
            weChatIntent.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION);
        }
        weChatIntent.putExtra("filePath", saveImgFile.getAbsolutePath());
        startActivity(weChatIntent);
    }

    /**
     * Unlike the session share, the timeline mode here depends only on whether gifDrawable is set,
     * not on whether its data is non-null.
     */
    private void doShareToWeChatMoments() {
        // Reuses any non-empty cached file from an earlier action; otherwise writes the GIF's bytes
        // as a new .gif, or the bitmap as a new .jpg.
        if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
            // A cached file reused from an earlier action keeps its original format, whichever
            // branch would run now.
            if (gifDrawable != null) {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
            } else {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
            }
        }
        Intent weChatIntent = new Intent(this, WXEntryActivity.class);
        weChatIntent.putExtra("filePath", saveImgFile.getAbsolutePath());
        weChatIntent.putExtra("WXEntryActivity", gifDrawable != null
                ? WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_TIMELINE : WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE);
        startActivity(weChatIntent);
    }

    /**
     * Sends the same "FLAG_SHARE_IMAGE" flag for both .gif and .jpg files. TencentCallActivity
     * receives only the path under "filePath" to tell them apart.
     */
    private void doShareToQQ() {
        if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
            if (gifDrawable != null) {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
            } else {
                fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
            }
        }
        Intent tencentIntent = new Intent(this, TencentCallActivity.class);
        tencentIntent.putExtra("TencentCallActivity", "FLAG_SHARE_IMAGE");
        tencentIntent.putExtra("filePath", saveImgFile.getAbsolutePath());
        startActivity(tencentIntent);
    }

    /**
     * Lets go of the images before the base class tears down. Glide's cache owns them and frees
     * them itself; recycling them here would break the cached copy that the same image reuses.
     */
    @Override
    protected void onDestroy() {
        bitmap = null;
        gifDrawable = null;
        super.onDestroy();
    }

    /**
     * Only beans with type 0 show the collect button and query the server; every other type hides
     * it. The 2 passed with bean.id is the same value used in doCommitCollect2Server. Auth headers
     * are added only when a user is logged in.
     */
    private void initCollectInfo() {
        if (bean.type == 0) {
            collectLayout.setVisibility(View.VISIBLE);
            Request request = new Request(Config.getObjectInfoUrl(2, bean.id), Request.RequestMethod.GET);
            if (MyApplication.currentUser != null) {
                request.addHeader("User-Agent", MyApplication.currentUser.username);
                request.addHeader("Authorization", MyApplication.currentUser.token);
            }
            request.setCallback(new JsonObjectCallback<ObjectVoData>() {
                @Override
                public void onSuccess(ObjectVoData entity) {
                    if (entity != null) {
                        // Any isCollect value other than 0 counts as collected. A non-"2000" code
                        // or a failure leaves isCollect false and the icon unchanged.
                        if (entity.code.equals("2000")) {
                            ObjectVo vo = entity.data;
                            if (vo.isCollect == 0) {//未收藏
                                isCollect = false;
                                collectImg.setImageResource(R.drawable.icon_collect_big);
                            } else {
                                isCollect = true;
                                collectImg.setImageResource(R.drawable.icon_collected_big);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(AppException ex) {

                }
            });
            request.maxRetryCount = 1;
            RequestManager.getInstance().performRequest(request);
        } else {
            collectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * collectFlag 0 removes the collect, 1 adds it. isCollect and the icon change only after the
     * server answers "2000". Other values send the request but change nothing locally.
     */
    private void doCommitCollect2Server(int collectFlag) {//0:取消收藏，1:收藏
        // Uses the same 2 and bean.id as the lookup, plus the flag. The login headers are attached
        // the same way.
        Request request = new Request(Config.getCollectUrl(2, bean.id, collectFlag), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // If the server returns code "2000" and the flag is neither 0 nor 1,
                        // nothing changes locally.
                        if (collectFlag == 0) {
                            isCollect = false;
                            collectImg.setImageResource(R.drawable.icon_collect_big);
                        } else if (collectFlag == 1) {
                            isCollect = true;
                            collectImg.setImageResource(R.drawable.icon_collected_big);
                        }
                    } else {
                        Toast.makeText(ShareImageActivity.this, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShareImageActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException ex) {
                // Network failures only show a toast, so isCollect and the icon keep their
                // previous values.
                Toast.makeText(ShareImageActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * When no user is logged in, the tap opens LoginActivity and sends no collect request.
     * Otherwise it sends the opposite of isCollect: 0 removes a collect and 1 adds one.
     */
    private void doCollect() {
        if (MyApplication.currentUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LOGIN_ACTION", "LOGIN_ACTION");
            startActivity(intent);
        } else {
            if (isCollect) {
                doCommitCollect2Server(0);
            } else {
                doCommitCollect2Server(1);
            }
        }
    }
}
