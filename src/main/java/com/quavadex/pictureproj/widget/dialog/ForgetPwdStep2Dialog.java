/*
 * Second step of password recovery: the user enters the six-digit SMS code sent to the phone
 * number passed from step one. A 60-second TimeCount starts when the view is built and keeps the
 * resend link disabled until it ends. Resending clears the input and requests a new SMS; a
 * successful resend restarts the countdown. Next sends the number and the entered code for
 * checking; a success code closes this dialog and opens ForgetPwdStep3Dialog with both values, and
 * any other code shows the server message. dismiss cancels the countdown before closing.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.UserData;

/**
 * 忘记密码，在找回密码功能中，验证手机号码，输入6位长度的短信验证码对话框
 * 
 */

public class ForgetPwdStep2Dialog extends AnimDialog implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener{
	private GridPasswordView pwdView;
	private TextView state;
	private TextView nextBtn;
	private ImageView iconClose;
	private TextView reSend;
	/**
	 * Assigned after the base constructor has already run initView, so initView must not read it.
	 */
	private String phoneNum;
	/**
	 * Created in initView, so dismiss can cancel it without a null check.
	 */
	private TimeCount timeCount;
	/**
	 * Last complete six-character entry, set in onInputFinish and sent when Next is clicked.
	 */
	private String code;
	
	public ForgetPwdStep2Dialog(Context _context, String phoneNum) {
		super(_context);
		this.phoneNum = phoneNum;
	}

	@Override
	public void initView() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_forget_pwd_step2_layout, null);
		iconClose = dialogView.findViewById(R.id.dialog_forget_pwd_step2_title_back);
		iconClose.setOnClickListener(this);
		pwdView = dialogView.findViewById(R.id.dialog_forget_pwd_step2_input_code);
		pwdView.setOnPasswordChangedListener(this);
		reSend = dialogView.findViewById(R.id.dialog_forget_pwd_step2_resend);
		reSend.setOnClickListener(this);
		nextBtn = dialogView.findViewById(R.id.dialog_forget_pwd_step2_next_btn);
		nextBtn.setOnClickListener(this);
		nextBtn.setEnabled(false);
		state = dialogView.findViewById(R.id.dialog_forget_pwd_step2_result_state);
		initTimeCount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iconClose.getId()) {
			dismiss();
		} else if (id == nextBtn.getId()) {
		    getPhoneCodeValidate(code);
		} else if (id == reSend.getId()){
			// 重发验证码
			pwdView.clearPassword();
		    doReSendCheckCode();
		}
	}
	
	private void initTimeCount() {
		// A running countdown is cancelled first, so two timers never update reSend at the same
		// time.
		if (timeCount != null) {
			timeCount.cancel();
		}
		// 60 000 ms in total with a tick every 1000 ms; Next is disabled again until a full code
		// is entered.
		timeCount = new TimeCount(1000 * 60, 1000);
		timeCount.start();
		nextBtn.setEnabled(false);
	}

	@Override
	public void dismiss() {
		timeCount.cancel();
		super.dismiss();
	}

	@Override
	public AnimDialog show() {
		if (dialog != null) {
			dialog.show();
			if (window == null) {
				window = dialog.getWindow();
				window.setLayout(MyApplication.screenWidth,  LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM);
				window.setContentView(dialogView);	    
				window.setWindowAnimations(R.style.Dialog_Anim_Style_Right_In);
			}
		}
		return this;
	}
	
	@Override
	public void onTextChanged(String psw) {
	  // Below six characters, Next is disabled and any old state message is cleared. Six
	  // characters enable Next, but code itself is stored only by onInputFinish.
	  if (psw.length() < 6) {
	      state.setText("");
	      nextBtn.setEnabled(false);
	  } else {
          nextBtn.setEnabled(true);
      }
	}

	@Override
	public void onInputFinish(String psw) {
		// Only an entry of exactly six characters is kept as code.
		if (psw != null && psw.length() == 6) {
		    nextBtn.setEnabled(true);
		    code = psw;
		}
	}
	
	/**
	 * 判断手机验证码是否正确
	 * 
	 * @param code 手机验证码
	 */
	private void getPhoneCodeValidate(final String code) {
	    Request request = new Request(Config.getCheckPhoneCodeUrl(phoneNum, code), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<UserData>() {
            @Override
            public void onSuccess(UserData entity) {                
                if (entity != null) {
                    // "2000" means the code was accepted. Both phone and code go on to step three,
                    // which sends them together with the new password.
                    if (entity.code.equals("2000")) {
                        dismiss();
                        ForgetPwdStep3Dialog stepThreeDialog = new ForgetPwdStep3Dialog(context, phoneNum, code);
                        stepThreeDialog.show();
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
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
	}
	
	/**
     * 发送短信验证码
     * 
     */
	private void doReSendCheckCode() {
	    Request request = 
            new Request(Config.getForgetPwdSendMsgUrl(phoneNum, 1), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {                
                if (entity != null) {
                    // Success and error both show the server message, but only success restarts
                    // the countdown, so after a failed resend the link stays enabled. A null
                    // response changes nothing.
                    if (entity.code.equals("2000")) {
                        state.setVisibility(View.VISIBLE);
                        state.setText(entity.msg);
                        // 启动定时器
                        initTimeCount();
                    } else {
                        state.setVisibility(View.VISIBLE);
                        state.setText(entity.msg);
                    }
                }
            }

            @Override
            public void onFailure(AppException exception) {
                state.setVisibility(View.VISIBLE);
                state.setText("网络异常");
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
	}
	
	/**
	 * 定时器实现验证码倒计时，即到一定时间才能重发短信验证码
	 * 
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Once the countdown ends, the link becomes clickable again.
			reSend.setEnabled(true);
			reSend.setText("重发验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			reSend.setEnabled(false);
			// Example: with 42 300 ms left, integer division gives 42, so the link shows the
			// resend text followed by (42).
			reSend.setText(new StringBuffer().append("重发验证码").append("（ " + millisUntilFinished / 1000 +" ）").toString());
		}
	}
}
