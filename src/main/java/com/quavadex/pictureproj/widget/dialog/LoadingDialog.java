/*
 * Blocking loading indicator: it inflates a loading layout and cannot be cancelled with back. On
 * the first show, its window is sized to the content before the dialog appears.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;

import com.quavadex.pictureproj.R;

/**
 * 数据加载对话框,或进行紧急操作时使用
 * 
 */
public class LoadingDialog extends AnimDialog {

	public LoadingDialog(Context _context) {
		super(_context);
	}
	
	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_loading, null);
		setCancelable(false);
	}

	@Override
	public AnimDialog show() {
		if (dialog != null) {
			// Unlike the other dialogs, the window is set up before dialog.show(), and only once.
			if (window == null) {
				window = dialog.getWindow();
				window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
				window.setContentView(dialogView);	    
				window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
			}
			dialog.show();
		}
		return this;
	}
}
