/*
 * Runs the first registration step: a bottom sheet where the user enters a phone number and
 * password and asks for a message code. Both inputs share one watcher that refreshes phoneStr and
 * pwdStr, clears the status line and enables the button only when both are non-empty. Tapping the
 * button checks both values locally, then sends a GET for the phone number. Code "2000" closes
 * this dialog and opens RegStep2Dialog with the same phone and password, while other codes show
 * the server message inline.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.activity.WebViewActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.StringUtils;
import com.quavadex.pictureproj.vo.BaseEntity;

public class RegStep1Dialog extends AnimDialog implements View.OnClickListener, TextWatcher {
	private ImageView iconClose;
	private EditText phoneInput,pwdInput;
    /**
     * Inline status line for server rejections, cleared on every edit.
     */
    private TextView state;
	private TextView nextBtn;
	private LinearLayout protocol;
	private String phoneStr,pwdStr;

	public RegStep1Dialog(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reg_step1_layout, null);
		iconClose = dialogView.findViewById(R.id.dialog_main_title_back);
		iconClose.setOnClickListener(this);
		
		phoneInput = dialogView.findViewById(R.id.custom_input_account);
		phoneInput.addTextChangedListener(this);
		
		pwdInput = dialogView.findViewById(R.id.custom_input_pwd);
		pwdInput.addTextChangedListener(this);

		state = dialogView.findViewById(R.id.dialog_main_log_reg_result_state);
		
		nextBtn = dialogView.findViewById(R.id.dialog_main_log_reg_next_btn);
		nextBtn.setOnClickListener(this);
        // Disabled until both fields have text, which onTextChanged enforces.
        nextBtn.setEnabled(false);
		
		protocol = dialogView.findViewById(R.id.dialog_main_log_reg_protocol);
		protocol.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iconClose.getId()) {
			dismiss();
		} else if (id == nextBtn.getId()) {
			// The dialog stays open here and is dismissed only after the server accepts the
			// number.
			doGetMsgCode();
		} else if (id == protocol.getId()) {
			Intent intent = new Intent(context,WebViewActivity.class);
			intent.putExtra("title","用户协议");
			// The user agreement opens in WebViewActivity, which gets its title and URL as extras.
			intent.putExtra("url","https://app.example/html/user-agreement");
			context.startActivity(intent);
		}
	}
	
	private void doGetMsgCode() {
		// Local checks run first, so a malformed phone number or password never reaches the
		// server. Each failed check shows a toast and stops.
		if (!StringUtils.checkTelNumRule(phoneStr)) {
			Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!StringUtils.checkPwdRule(pwdStr)) {
			Toast.makeText(context, "密码同时有数字和字母，长度最小6，最大20", Toast.LENGTH_SHORT).show();
			return;
		}
		Request request = new Request(Config.getPhoneValidate(phoneStr), Request.RequestMethod.GET);
		request.setCallback(new JsonObjectCallback<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity entity) {
				if (entity != null) {
					if (entity.code.equals("2000")) {
						dismiss();
						// The password is passed on unhashed, together with the phone number, to
						// the next step.
						AnimDialog dialog = new RegStep2Dialog(context, phoneStr, pwdStr);
						dialog.show();
					} else {
						// Any code other than "2000" keeps the dialog open and shows the server's
						// msg in the status line.
						state.setText(entity.msg);
					}
				} else {
					// A null reply is reported the same way as a transport failure.
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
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
		if (dialog == null) {
			return this;
		}
		dialog.show();
		if (window == null) {
			window = dialog.getWindow();
			// The window is set up once, on the first show: full screen width, content height,
			// anchored to the bottom with the bottom-in animation.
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
		phoneStr = phoneInput.getText().toString();
		pwdStr = pwdInput.getText().toString();
		// Clearing here removes an earlier server message as soon as the user edits either field.
		state.setText("");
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
