/*
 * Full-height picker dialog with an album button and a camera button. A click on either is
 * forwarded to the matching listener given to setListener, and nothing happens if that listener is
 * null. Back or a touch outside closes the dialog, but a button click does not, so the caller
 * decides when to call dismiss.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;

/**
 * 图片选择对话框，可选择打开系统相机或打开相册进行图片选取
 * 
 */
public class ChooseImageDialog extends AnimDialog implements View.OnClickListener{

	private OnAlbumClickListener albumClickListener;  // 系统相册按钮点击回调接口
	private OnTakePhotoClickListener takePhotoClickListener; // 相机拍照按钮点击回调接口
	private ImageView albumImg;
	private ImageView cameraImg;
	
	 /**
     * 供外部调用设置回调接口
     * 
     * @param albumClickListener 系统相册按钮点击回调接口
     * @param takePhotoClickListener 相机拍照按钮点击回调接口
     */
    public void setListener(OnAlbumClickListener albumClickListener,
            OnTakePhotoClickListener takePhotoClickListener) {
        this.albumClickListener = albumClickListener;
        this.takePhotoClickListener = takePhotoClickListener;
    }

	public ChooseImageDialog(Context _context) {
		super(_context);
	}
	
	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_photo_or_album_layout, null);
		dialogView.setFocusable(true);  //设置可聚集  
		setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		albumImg = dialogView.findViewById(R.id.dialog_choose_album_btn);
		albumImg.setOnClickListener(this);
		cameraImg = dialogView.findViewById(R.id.dialog_choose_camera_btn);
		cameraImg.setOnClickListener(this);
	}

	@Override
	public AnimDialog show() {
		if (dialog != null) {
			dialog.show();
			// window is null only on the first show, so layout, content and the slide-in animation
			// are applied once and kept for later shows.
			if (window == null) {
				window = dialog.getWindow();
				// Width comes from the app-wide screen width field; height fills the screen.
				window.setLayout(MyApplication.screenWidth, LayoutParams.MATCH_PARENT);
				window.setContentView(dialogView);	    
				window.setWindowAnimations(R.style.Dialog_Anim_Style_Right_In);
			}
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared with the ids of the views found in initView, so clicks from those two
		// views are the only ones handled.
		if (id == albumImg.getId()) {
			if (albumClickListener != null) {
				albumClickListener.OnAlbumClick();
			}
		} else if (id == cameraImg.getId()) {
			if (takePhotoClickListener != null) {
				takePhotoClickListener.OnTakePhotoClick();
			}
        }
	}
	
	/**
     * 系统相册按钮点击回调接口
     * 
     */
    public interface OnAlbumClickListener {
        void OnAlbumClick();
    }

    /**
     * 相机拍照按钮点击回调接口
     * 
     */
    public interface OnTakePhotoClickListener {
        void OnTakePhotoClick();
    }
}
