/*
 * Shows a bottom-sheet login form with phone and password fields, and sends a login request when
 * the user taps the button. Both inputs share one text watcher. It copies their current text into
 * phoneStr and pwdStr and enables the button only when both are non-empty, so doLogin always reads
 * the latest values. A successful reply stores the user as JSON in preferences and in
 * MyApplication, opens the home screen and finishes the hosting login activity. Every failure only
 * shows a toast.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.HomeActivity;
import com.quavadex.pictureproj.activity.LoginActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.mgr.PrefMgr;
import com.quavadex.pictureproj.utils.Md5Encrypt;
import com.quavadex.pictureproj.vo.UserData;

public class LoginDialog extends AnimDialog implements View.OnClickListener, TextWatcher {
	private ImageView iconClose;
	private EditText phoneInput,pwdInput;
	private TextView nextBtn,forgotPwd;
	/**
	 * Mirrors of the two inputs, refreshed on every edit. They stay null until the first edit,
	 * which is harmless because the button starts disabled.
	 */
	private String phoneStr,pwdStr;

	public LoginDialog(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_login_layout, null);
		iconClose = dialogView.findViewById(R.id.dialog_login_title_back);
		iconClose.setOnClickListener(this);
		
		phoneInput = dialogView.findViewById(R.id.custom_input_account);
		phoneInput.addTextChangedListener(this);
		
		pwdInput = dialogView.findViewById(R.id.custom_input_pwd);
		pwdInput.addTextChangedListener(this);
		
		nextBtn = dialogView.findViewById(R.id.dialog_login_btn);
		nextBtn.setOnClickListener(this);
        // Starts disabled because both fields begin empty. onTextChanged is the only place that
        // enables it.
        nextBtn.setEnabled(false);
		
		forgotPwd = dialogView.findViewById(R.id.dialog_login_forgot_pwd_btn);
		forgotPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iconClose.getId()) {
			dismiss();
		} else if (id == nextBtn.getId()) {
			// The dialog is dismissed before the request goes out, so after a failed login only a
			// toast remains.
			dismiss();
		    doLogin();
		} else if (id == forgotPwd.getId()) {
			dismiss();
			AnimDialog dialog = new ForgetPwdStep1Dialog(context);
		    dialog.show();
		}
	}
	
	private void doLogin() {
		Request request = new Request(Config.phoneNumLogin(phoneStr), Request.RequestMethod.POST);
		// The password goes into the form body as its MD5 hash, while the phone number goes into
		// the URL built by Config.phoneNumLogin.
		request.formContent.put("password", Md5Encrypt.md5(pwdStr));
		request.setCallback(new JsonObjectCallback<UserData>() {
			@Override
			public void onSuccess(UserData entity) {
				if (entity != null) {
					// Only code "2000" with a non-null data payload counts as a login. Any other
					// reply shows the server's msg after the failure text.
					if (entity.data != null && entity.code.equals("2000")) {
						PrefMgr.getInstance(context).saveString("KEY_CURRENT_USER", new Gson().toJson(entity.data));
						MyApplication.currentUser = entity.data;
						// The cast below requires this dialog to be opened from a LoginActivity
						// context. That activity is finished once the home screen starts.
						Intent intent = new Intent(context,HomeActivity.class);
						context.startActivity(intent);
						((LoginActivity)context).finish();
					} else {
						Toast.makeText(context, "登录失败" + entity.msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(AppException e) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
        request.maxRetryCount = 1;
		RequestManager.getInstance().performRequest(request);
	}

	@Override
	public AnimDialog show() {
		// With no underlying dialog there is nothing to show, so the call does nothing but still
		// returns this for chaining.
		if (dialog == null) {
			return this;
		}
		dialog.show();
		// The window is set up only on the first show, as full screen width, content height,
		// pinned to the bottom with the bottom-in animation. Later calls just show it again.
		if (window == null) {
			window = dialog.getWindow();
			window.setLayout(MyApplication.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			window.setContentView(dialogView);
			window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
		}
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are reread because the same watcher is registered on each input, and s alone
		// does not tell which one changed.
		phoneStr = phoneInput.getText().toString();
		pwdStr = pwdInput.getText().toString();
		if (phoneStr.length() > 0 && pwdStr.length() > 0) {
			nextBtn.setEnabled(true);
		} else {
			nextBtn.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
