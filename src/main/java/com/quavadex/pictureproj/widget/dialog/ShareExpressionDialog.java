/*
 * Shows one expression image in a bottom sheet and lets the user share it through WXEntryActivity
 * or TencentCallActivity, save it to the gallery, or toggle its collected state. setExpressionBean
 * loads the image with Glide. It keeps a GifDrawable when the URL contains ".gif" or ".GIF" and a
 * Bitmap otherwise, and onClick will not share or save until one of these fields is filled. Each
 * share first sends a GET to the share URL. On a "2000" reply it writes the loaded image to the
 * cache file in saveImgFile and starts the target activity with that file's path. show() queries
 * the collected state on every opening, so setExpressionBean must be called before show(). reset()
 * clears the loaded image and deletes the cache file.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.quavadex.pictureproj.activity.LoginActivity;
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

public class ShareExpressionDialog extends AnimDialog implements View.OnClickListener {

    /**
     * Set by setExpressionBean; its id builds every request URL in this class, and its url decides
     * whether the GIF or the bitmap loading path is used.
     */
    private ExpressionBean expressionBean;

    private ImageView contentImage;
    private ImageView weChatBtn;
    private ImageView momentsBtn;
    private ImageView qqBtn;
    private ImageView collectBtn;
    private ImageView download;
    /**
     * Mirrors the collected state last reported by initCollectInfo or by a confirmed
     * doCommitCollect2Server; doCollect reads it to decide whether the next request sends flag 1
     * (collect) or flag 0 (uncollect).
     */
    private boolean isCollect = false;

    /**
     * bitmap is filled by the SimpleTarget callback for non-GIF URLs and gifDrawable by the
     * request listener for GIF URLs; both stay null until loading finishes, and reset() sets them
     * back to null.
     */
    private Bitmap bitmap;
    /**
     * Cache copy of the loaded image, shared by download and all three shares. It is rewritten
     * only when it is null, missing or empty (length below 1), so repeated clicks reuse one file.
     * fileName is "bitmapCache" + currentTimeMillis + ".gif" or ".jpg".
     */
    private File saveImgFile;
    private String fileName;
    private GifDrawable gifDrawable;

    public ShareExpressionDialog(Context ctx) {
        super(ctx);
    }

    @Override
    public void initView() {
        // Inflated without a parent; the real size and position come from window.setLayout and
        // setGravity in show().
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_expression_layout, null);
        dialogView.setFocusable(true);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        contentImage = dialogView.findViewById(R.id.dialog_share_expression_image);

        weChatBtn = dialogView.findViewById(R.id.dialog_share_expression_image_wechat);
        weChatBtn.setOnClickListener(this);

        momentsBtn = dialogView.findViewById(R.id.dialog_share_expression_image_moments);
        momentsBtn.setOnClickListener(this);

        qqBtn = dialogView.findViewById(R.id.dialog_share_expression_image_qq);
        qqBtn.setOnClickListener(this);

        download = dialogView.findViewById(R.id.dialog_share_expression_image_download);
        download.setOnClickListener(this);

        collectBtn = dialogView.findViewById(R.id.dialog_share_expression_image_collect);
        collectBtn.setOnClickListener(this);
    }

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            // window stays non-null after the first show, so the layout, gravity, content view and
            // animation are applied once and reused on later shows.
            if (window == null) {
                window = dialog.getWindow();
                window.setLayout(MyApplication.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setContentView(dialogView);
                window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
            }
            // Runs on every show, not only the first, so the collect icon reflects the server
            // state each time the dialog opens.
            initCollectInfo();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Sharing and saving wait until the bitmap or the GIF has loaded, because both hand on its file.
        boolean loaded = bitmap != null || gifDrawable != null;
        if (id == weChatBtn.getId()) {//wechat
            if (loaded) {
                doShareWeChat();
            }
        } else if (id == momentsBtn.getId()) {//moments
            if (loaded) {
                doShareMoments();
            }
        } else if (id == qqBtn.getId()) {//qq
            if (loaded) {
                doShareQQ();
            }
        } else if (id == download.getId() && loaded) {
            // GIF data takes precedence: the raw bytes from getData() are written as .gif so the
            // saved file keeps its frames, and a .jpg is encoded from the bitmap only when there
            // is no GIF data.
            if (gifDrawable != null && gifDrawable.getData() != null) {
                if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                    fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                    saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
                }
            } else {
                //保存到本地相册
                if (bitmap != null && (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1)) {
                    fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                    saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
                }
            }
            // Saves whatever saveImgFile currently holds, under the fileName chosen when that file
            // was written.
            AppPathMgr.getInstance().saveImageToGallery(context, saveImgFile, fileName);
            Toast.makeText(context, "保存相册成功", Toast.LENGTH_SHORT).show();
        } else if (id == collectBtn.getId()) {//collect
            doCollect();
        }
    }

    public void setExpressionBean(ExpressionBean expressionBean) {
        this.expressionBean = expressionBean;
        // A substring test anywhere in the URL: "a.gif?x=1" takes the GIF path, while "a.Gif"
        // contains neither spelling and takes the bitmap path.
        if (expressionBean.url.contains(".gif") || expressionBean.url.contains(".GIF")) {
            // For GIFs, Glide draws into contentImage itself; the listener only captures the
            // resource. DiskCacheStrategy.SOURCE keeps the original bytes cached.
            Glide.with(context).load(this.expressionBean.url).asGif().listener(new RequestListener<String, GifDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide run its normal failure handling; gifDrawable
                    // stays null, so share and save stay disabled.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ShareExpressionDialog.this.gifDrawable = resource;
                    // Returning false lets Glide still set the animation on contentImage after the
                    // resource is captured.
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(contentImage);
        } else {
            // For other URLs, a SimpleTarget receives the decoded Bitmap. Because the target is
            // not the ImageView, the callback stores the bitmap and sets it on contentImage by
            // hand.
            Glide.with(context).load(expressionBean.url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bitmap = resource;
                    contentImage.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * After this call, clicks are ignored until the next load fills bitmap or gifDrawable. The
     * delete runs whenever saveImgFile is non-null, and the next share or save sees the missing
     * file and writes a new one.
     */
    public void reset() {
        bitmap = null;
        gifDrawable = null;
        if (saveImgFile != null && (saveImgFile != null || saveImgFile.exists())) {
            saveImgFile.delete();
        }
    }

    /**
     * Shares to a WXEntryActivity chat session. The share URL is requested first, with user
     * headers only when someone is logged in. The image file is written and the activity started
     * only inside onSuccess, so nothing happens if the request fails.
     */
    private void doShareWeChat() {
        Request request = new Request(Config.getShareUrl(this.expressionBean.id), Request.RequestMethod.GET);

        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }

        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity base) {
                // A null body or any code other than "2000" ends the callback without starting an
                // activity.
                if (base == null || !base.code.equals("2000")) {
                    return;
                }
                Intent i = new Intent(context, WXEntryActivity.class);
                // A GIF is cached as .gif and tagged WXEntryActivity_SHARE_GIF_TO_SESSION.
                // Otherwise a bitmap is cached as .jpg and tagged
                // WXEntryActivity_SHARE_IMAGE_TO_SESSION. The receiving activity reads the file
                // from the "filePath" extra.
                if (gifDrawable != null && gifDrawable.getData() != null) {
                    if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                        fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                        saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
                    }
                    i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_SESSION);
                } else {
                    if (bitmap != null) {
                        if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                            fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                            saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
                        }
                        i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION);
                    }
                }
                i.putExtra("filePath", saveImgFile.getAbsolutePath());
                context.startActivity(i);
            }

            @Override
            public void onFailure(AppException error) {
            }
        });

        // Set before performRequest hands the request to RequestManager, which reads it while
        // executing; the same value is used by every request in this class.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Same flow as doShareWeChat, but it starts TencentCallActivity, and the mode goes under the
     * "TencentCallActivity" key as a string rather than a WXEntryActivity constant.
     */
    private void doShareQQ() {
        Request request = new Request(Config.getShareUrl(this.expressionBean.id), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity base) {
                if (base == null || !base.code.equals("2000")) {
                    return;
                }
                Intent i = new Intent(context, TencentCallActivity.class);
                if (gifDrawable != null && gifDrawable.getData() != null) {
                    if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                        fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                        saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
                    }
                    i.putExtra("TencentCallActivity", "FLAG_SHARE_GIF");
                } else {
                    if (bitmap != null) {
                        if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                            fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                            saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
                        }
                        i.putExtra("TencentCallActivity", "FLAG_SHARE_GIF");
                    }
                }
                i.putExtra("filePath", saveImgFile.getAbsolutePath());
                context.startActivity(i);
            }

            @Override
            public void onFailure(AppException error) {
            }
        });

        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Same flow as doShareWeChat, but with the WXEntryActivity TIMELINE constants instead of the
     * SESSION ones, for both the GIF and the image cases.
     */
    private void doShareMoments() {
        Request request = new Request(Config.getShareUrl(this.expressionBean.id), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity base) {
                if (base == null || !base.code.equals("2000")) {
                    return;
                }
                Intent i = new Intent(context, WXEntryActivity.class);
                if (gifDrawable != null && gifDrawable.getData() != null) {
                    if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                        fileName = "bitmapCache" + System.currentTimeMillis() + ".gif";
                        saveImgFile = AppPathMgr.getInstance().saveBytes2CacheFile(gifDrawable.getData(), fileName);
                    }
                    i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_GIF_TO_TIMELINE);
                } else {
                    if (bitmap != null) {
                        if (saveImgFile == null || !saveImgFile.exists() || saveImgFile.length() < 1) {
                            fileName = "bitmapCache" + System.currentTimeMillis() + ".jpg";
                            saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
                        }
                        i.putExtra("WXEntryActivity", WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE);
                    }
                }
                i.putExtra("filePath", saveImgFile.getAbsolutePath());
                context.startActivity(i);
            }

            @Override
            public void onFailure(AppException error) {
            }
        });

        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Asks the server for this expression's object info (type argument 2, the same one used by
     * getCollectUrl) so the collect button starts in the right state.
     */
    private void initCollectInfo() {
        Request request = new Request(Config.getObjectInfoUrl(2, expressionBean.id), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<ObjectVoData>() {
            @Override
            public void onSuccess(ObjectVoData entity) {
                // Only a non-null reply with code "2000" changes anything; failures and other
                // codes leave isCollect and the icon as they were.
                if (entity != null && entity.code.equals("2000")) {
                    ObjectVo object = entity.data;
                    // isCollect 0 maps to not collected; any other value, for example 1, maps to
                    // collected.
                    if (object.isCollect == 0) {
                        isCollect = false;
                        collectBtn.setImageResource(R.drawable.icon_collect_big);
                    } else {
                        isCollect = true;
                        collectBtn.setImageResource(R.drawable.icon_collected_big);
                    }
                }
            }

            @Override
            public void onFailure(AppException error) {
            }
        });

        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * flag 0 uncollects and flag 1 collects. isCollect and the icon change only after the server
     * answers "2000", so a failed request leaves the button as it was.
     */
    private void doCommitCollect2Server(final int flag) {
        Request request = new Request(Config.getCollectUrl(2, expressionBean.id, flag), Request.RequestMethod.GET);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        // Any flag other than 0 or 1 gets a "2000" reply but changes no local
                        // state.
                        if (flag == 0) {
                            isCollect = false;
                            collectBtn.setImageResource(R.drawable.icon_collect_big);
                        } else if (flag == 1) {
                            isCollect = true;
                            collectBtn.setImageResource(R.drawable.icon_collected_big);
                        }
                    } else {
                        // A non-"2000" reply shows the server's msg appended to the toast text; a
                        // null body shows the text alone.
                        Toast.makeText(context, "获取数据失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException error) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });

        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Collecting needs a logged-in user. Without one, LoginActivity is opened with the
     * LOGIN_ACTION extra and no request is sent. Otherwise the opposite of the current state is
     * sent: isCollect true sends 0, false sends 1.
     */
    private void doCollect() {
        if (MyApplication.currentUser == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("LOGIN_ACTION", "LOGIN_ACTION");
            context.startActivity(intent);
        } else {
            if (isCollect) {
                doCommitCollect2Server(0);
            } else {
                doCommitCollect2Server(1);
            }
        }
    }
}
