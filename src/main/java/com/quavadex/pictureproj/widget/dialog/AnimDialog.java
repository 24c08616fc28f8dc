/*
 * Abstract base for the app's dialogs. The constructor creates a Dialog with a translucent black
 * style and then calls the subclass's initView, which inflates dialogView. Subclasses override
 * show to attach that view to the window. dismiss clears dialogView's animation before closing.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.quavadex.pictureproj.R;

/**
 * 自定义所有Dialog对话框基类
 * 
 */
public abstract class AnimDialog {

	public Context context;
	public Dialog dialog;
	public View dialogView;
	public Window window;
	public DialogListener listener;
	
	/**
	 * 对话框回调接口
	 * 
	 */
	public interface DialogListener {
		void yes();
	}
	
	/**
	 * 加载样式
	 * @param context 最好以Activity.this作为参数
	 */
	public AnimDialog(Context context) {
		this.context = context;
		// initView runs next, inside this constructor, so fields a subclass assigns in its own
		// constructor are not yet set while initView runs.
		this.dialog = new Dialog(context, R.style.dialog_with_black_alpha_background);
		// 执行子类自定义的初始化布局方法
		initView();
	}
	
	/**
	 *  设置Dialog属性参数，由子类实现
	 */
	public abstract void initView();
	
	/**
	 * 隐藏对话框，隐藏动画由子类各自扩展
	 */
	public void dismiss() {
		// 清除动画
		if (dialogView != null) {
			dialogView.clearAnimation();			
		}
		if (dialog != null) {
			dialog.dismiss();
		}	
	}
	
	/**
	 * 其他控制项
	 */
	public AnimDialog show() {
		return this;
	}
	
	/**
	 * 设置监听事件
	 */
	public AnimDialog addListener(DialogListener listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * 获取dialog
	 */
	public Dialog get() {
		return dialog;
	}
	
	/**
	 * 设置是否可以取消，false 则不能用back取消
	 * 
	 */
	public void setCancelable(boolean flag){
		if (dialog != null) {
			dialog.setCancelable(flag);			
		}
	}
}
