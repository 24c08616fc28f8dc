/*
 * First step of password recovery: the user types a phone number, and Next asks the server to send
 * a verification SMS to it. A success code closes this dialog and opens ForgetPwdStep2Dialog with
 * the same number. Any other code shows the server message in the state line, and a null response
 * or a failed request shows a toast. Typing keeps phoneStr in step with the input and clears the
 * last state message.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.utils.StringUtils;
import com.quavadex.pictureproj.vo.BaseEntity;

/**
 * 忘记密码时，获取手机验证码对话框
 * 
 */

public class ForgetPwdStep1Dialog extends AnimDialog implements View.OnClickListener, TextWatcher {
	private TextView state;
	private EditText phoneInput;
	private TextView nextBtn;
	private ImageView iconClose;
	/**
	 * Current text of phoneInput, updated on each text change; null until the user first types.
	 */
	private String phoneStr;
	
	public ForgetPwdStep1Dialog(Context _context) {
		super(_context);
	}

	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_forget_pwd_step1_layout, null);
		iconClose = dialogView.findViewById(R.id.dialog_forget_pwd_step1_title_back);
		iconClose.setOnClickListener(this);
		phoneInput = dialogView.findViewById(R.id.dialog_forget_pwd_step1_input_edt);
		phoneInput.addTextChangedListener(this);
		state = dialogView.findViewById(R.id.dialog_forget_pwd_step1_result_state);
		nextBtn = dialogView.findViewById(R.id.dialog_forget_pwd_step1_next_btn);
		nextBtn.setOnClickListener(this);
		// Next starts disabled and only onTextChanged enables it, after setting phoneStr, so
		// phoneStr is set by the time Next can be clicked.
		nextBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iconClose.getId()) {
			dismiss();
		} else if (id == nextBtn.getId()) {
		    doGetMsgCode();
		}
	}
	
	/**
	 * 获取短信验证码，这里用于验证手机号码，找回密码功能
	 */
	private void doGetMsgCode() {
	    boolean checkTelNum = StringUtils.checkTelNumRule(phoneStr);
	    // A number that fails StringUtils.checkTelNumRule stops here with a toast, and no request
	    // is sent.
	    if (!checkTelNum) {
	        Toast.makeText(context, "手机号码不合法", Toast.LENGTH_SHORT).show();
	        return;
	    }
	    
	    Request request = new Request(Config.getForgetPwdSendMsgUrl(phoneStr, 1), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity != null) {
                	// Response code "2000" is the only success case. This dialog is dismissed
                	// before step two is shown, so only one of them is on screen.
                	if (entity.code.equals("2000")) {
                		dismiss();
                	    ForgetPwdStep2Dialog stepTwoDialog = new ForgetPwdStep2Dialog(context, phoneStr);
                	    stepTwoDialog.show();
                	} else {
                		state.setText(entity.msg);
                	}
                } else {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException exception) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        // maxRetryCount is set to 1 before the request is handed to RequestManager.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
	}

	@Override
	public AnimDialog show() {
		if (dialog != null) {
			dialog.show();
			// Window setup happens once, on the first show: full screen width, content height,
			// pinned to the bottom, with a bottom slide-in.
			if (window == null ) {
				window = dialog.getWindow();
				window.setLayout(MyApplication.screenWidth, LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM);
				window.setContentView(dialogView);	    
				window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
			}
		}
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the EditText itself rather than s. Clearing state removes an old server error as
		// soon as the number changes.
		phoneStr = phoneInput.getText().toString();
		state.setText("");
		if (phoneStr.length() > 0) {
			nextBtn.setEnabled(true);	
		} else {
			nextBtn.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
