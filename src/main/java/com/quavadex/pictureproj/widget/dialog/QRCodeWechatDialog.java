/*
 * Shows a centered, cancelable dialog with a QR code and buttons for WeChat chat, moments, Weibo
 * and QQ, each starting a share activity with the image's file path. Share taps capture
 * qrCodeImg's drawing cache into a cache file named "wechatQRCode.jpg", the same name the Weibo
 * dialog uses. They capture only when no bitmap or file is held or the file has been deleted. A
 * long press captures again, saves to the gallery and confirms with a toast.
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

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.TencentCallActivity;
import com.quavadex.pictureproj.WBShareActivity;
import com.quavadex.pictureproj.mgr.AppPathMgr;
import com.quavadex.pictureproj.wxapi.WXEntryActivity;

import java.io.File;

// 微信分享弹出页面
public class QRCodeWechatDialog extends AnimDialog implements View.OnLongClickListener, View.OnClickListener{

	private ImageView qrCodeImg;
	private ImageView weChatImg;
	private ImageView momentsImg;
	private ImageView sinaImg;
	private ImageView qqImg;
	private Bitmap bitmap;
	/**
	 * Set together by a share tap and reused by later taps while the file exists on disk.
	 */
	private File saveImgFile;
	
	public QRCodeWechatDialog(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_qr_code_weixin_layout, null);
		dialogView.setFocusable(true);
        setCancelable(true);
		// Back key and outside taps both close the dialog. This line uses dialog, so it must exist
		// before initView is called.
		dialog.setCanceledOnTouchOutside(true);
        
		qrCodeImg = dialogView.findViewById(R.id.dialog_share_qr_code_wechat_img);
		qrCodeImg.setOnLongClickListener(this);

		weChatImg = dialogView.findViewById(R.id.dialog_share_wechat);
		weChatImg.setOnClickListener(this);

		momentsImg = dialogView.findViewById(R.id.dialog_share_moments);
		momentsImg.setOnClickListener(this);

		sinaImg = dialogView.findViewById(R.id.dialog_share_weibo);
		sinaImg.setOnClickListener(this);

		qqImg = dialogView.findViewById(R.id.dialog_share_qq);
		qqImg.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == weChatImg.getId()) {
			// The same cache check runs in all four branches, so whichever button is tapped first
			// creates the file the others reuse.
			if(bitmap == null || saveImgFile == null || !saveImgFile.exists()) {
				qrCodeImg.buildDrawingCache();
				bitmap = qrCodeImg.getDrawingCache();
				String fileName = "wechatQRCode.jpg";
				saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
			}
			Intent intent = new Intent(context,WXEntryActivity.class);
			intent.putExtra("filePath",saveImgFile.getAbsolutePath());
			intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_SESSION);
			context.startActivity(intent);
		} else if(id == momentsImg.getId()) {
			if(bitmap == null || saveImgFile == null || !saveImgFile.exists()) {
				qrCodeImg.buildDrawingCache();
				bitmap = qrCodeImg.getDrawingCache();
				String fileName = "wechatQRCode.jpg";
				saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
			}
			Intent intent = new Intent(context,WXEntryActivity.class);
			intent.putExtra("filePath",saveImgFile.getAbsolutePath());
			// TIMELINE targets moments, while the chat button above sends SESSION through the same
			// "WXEntryActivity" extra.
			intent.putExtra("WXEntryActivity",WXEntryActivity.WXEntryActivity_SHARE_IMAGE_TO_TIMELINE);
			context.startActivity(intent);
		} else if(id == sinaImg.getId()) {
			if(bitmap == null || saveImgFile == null || !saveImgFile.exists()) {
				qrCodeImg.buildDrawingCache();
				bitmap = qrCodeImg.getDrawingCache();
				String fileName = "wechatQRCode.jpg";
				saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
			}
			Intent intent = new Intent(context, WBShareActivity.class);
			intent.putExtra("flag","FLAG_SHARE_IMAGE");
			intent.putExtra("filePath",saveImgFile.getAbsolutePath());
			context.startActivity(intent);
		} else if(id == qqImg.getId()) {
			if(bitmap == null || saveImgFile == null || !saveImgFile.exists()) {
				qrCodeImg.buildDrawingCache();
				bitmap = qrCodeImg.getDrawingCache();
				String fileName = "wechatQRCode.jpg";
				saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
			}
			Intent intent = new Intent(context, TencentCallActivity.class);
			// QQ sharing passes its mode under the key "TencentCallActivity", whereas the Weibo
			// branch uses "flag".
			intent.putExtra("TencentCallActivity","FLAG_SHARE_IMAGE");
			intent.putExtra("filePath",saveImgFile.getAbsolutePath());
			context.startActivity(intent);
		}
	}

	@Override
	public AnimDialog show() {
		if (dialog == null) {
			return this;
		}
		dialog.show();
		if (window == null) {
			window = dialog.getWindow();
			// Width is four fifths of the screen, multiplied before dividing in int arithmetic. A
			// 1080-pixel screen gives 1080 * 4 = 4320, then 4320 / 5 = 864 pixels.
			window.setLayout(MyApplication.screenWidth * 4/5, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			window.setContentView(dialogView);
			window.setWindowAnimations(R.style.Dialog_Anim_Style_Right_In);
		}
		return this;
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if(id == qrCodeImg.getId()) {
			qrCodeImg.buildDrawingCache();
			bitmap = qrCodeImg.getDrawingCache();
			String fileName = "wechatQRCode.jpg";
			// This local variable shadows the field, so the share buttons keep whatever file they
			// saved earlier.
			File saveImgFile = AppPathMgr.getInstance().saveBitmap2CacheFile(fileName, bitmap);
			AppPathMgr.getInstance().saveImageToGallery(context, saveImgFile,fileName);
			Toast.makeText(context, "保存相册成功", Toast.LENGTH_SHORT).show();
		}
		// Always returns true, so every long press on this listener counts as handled.
		return true;
	}
}
