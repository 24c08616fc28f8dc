/*
 * Verifies the SMS code in the second registration step for a phone number and password passed in
 * by the caller. The six-cell code view enables the next button once six characters are entered,
 * and the finished input is stored in a field. Pressing next posts the phone, code and hashed
 * password; on success the user is saved and the app moves to the home screen. A shared countdown
 * locks the resend button for 60 seconds, restarting when the dialog is set up and after each
 * successful resend, and stopping on dismiss.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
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
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.UserData;

/**
 * 用于验证验证码
 */
public class RegStep2Dialog extends AnimDialog implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener{
    private ImageView iconClose;
    private TextView reSend, nextBtn, state;
    private GridPasswordView pwdView;
    /**
     * phoneNum and pwd are fixed at construction; code holds the last complete input reported by
     * onInputFinish and is what the next button submits.
     */
    private String phoneNum, pwd, code;
    /**
     * The single running countdown; it is replaced, not reused, each time the lock restarts.
     */
    private TimeCount timeCount;

    public RegStep2Dialog(Context context,String phoneNum, String pwd) {
        super(context);
        this.phoneNum = phoneNum;
        this.pwd = pwd;
    }

    @Override
    public void initView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_reg_step2_layout, null);

        iconClose = dialogView.findViewById(R.id.dialog_reg_step2_title_back);
        iconClose.setOnClickListener(this);

        pwdView = dialogView.findViewById(R.id.dialog_reg_step2_input_code);
        pwdView.setOnPasswordChangedListener(this);

        reSend = dialogView.findViewById(R.id.dialog_reg_step2_resend);
        reSend.setOnClickListener(this);

        nextBtn = dialogView.findViewById(R.id.dialog_reg_step2_next_btn);
        nextBtn.setOnClickListener(this);
        // Next stays disabled until the code view reports six characters.
        nextBtn.setEnabled(false);

        state = dialogView.findViewById(R.id.dialog_reg_step2_result_state);

        initTimeCount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iconClose.getId()){
            dismiss();
        }else if (id == nextBtn.getId()){
            // Submits the stored field rather than reading the view, so it sends whatever
            // onInputFinish last recorded.
            getPhoneCodeValidate(code);
        }else if (id == reSend.getId()){
            // Old digits are cleared before a new code is requested, so a stale code is not
            // resubmitted by mistake.
            pwdView.clearPassword();
            doReSendCheckCode();
        }
    }

    private void initTimeCount(){
        // The previous timer is cancelled before replacement so two timers never both rewrite the
        // resend label.
        if(timeCount != null)
            timeCount.cancel();
        // 60 seconds in 1-second ticks, which gives the countdown shown on the resend button.
        timeCount = new TimeCount(60000L, 1000L);
        timeCount.start();
        nextBtn.setEnabled(false);
    }

    @Override
    public void dismiss() {
        // Stopping the timer here keeps it from updating the resend view after the dialog has
        // closed.
        timeCount.cancel();
        super.dismiss();
    }

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            // Window size, position, content and animation are applied only on the first show;
            // later calls just redisplay it.
            if (window == null) {
                window = dialog.getWindow();
                window.setLayout(MyApplication.screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setContentView(dialogView);
                window.setWindowAnimations(R.style.Dialog_Anim_Style_Right_In);
            }
        }
        return this;
    }

    @Override
    public void onTextChanged(String psw) {
        // Any length under six clears the status line and disables next; for example, deleting one
        // digit after an error message removes that message.
        if (psw.length() < 6){
            state.setText("");
            nextBtn.setEnabled(false);
        }else{
            nextBtn.setEnabled(true);
        }
    }

    @Override
    public void onInputFinish(String psw) {
        if(psw != null && psw.length() == 6){
            nextBtn.setEnabled(true);
            code = psw;
        }
    }

    //验证手机接口
    private void getPhoneCodeValidate(String code){
        Request request = new Request(Config.getPhoneCodeValidate(phoneNum, code), Request.RequestMethod.POST);
        // The password is sent only as its MD5 hash, while the phone and code go into the URL
        // built by Config.
        request.formContent.put("password", Md5Encrypt.md5(pwd));
        request.setCallback(new JsonObjectCallback<UserData>() {
            @Override
            public void onSuccess(UserData entity) {
                if(entity != null){
                    // Success requires both the code "2000" and a non-null data payload; any other
                    // reply shows the server message in the status line.
                    if (null != entity.data && entity.code.equals("2000")) {
                        dismiss();
                        // The user is stored as JSON under KEY_CURRENT_USER for later reads
                        // through PrefMgr.
                        PrefMgr.getInstance(context).saveString("KEY_CURRENT_USER",
                                new Gson().toJson(entity.data));
                        Toast.makeText(context,"注册成功",Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        ((LoginActivity)context).finish();
                    } else {
                        state.setText(entity.msg);
                    }
                }else {
                    Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(AppException e) {
                Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
            }
        });
        // Limits this request to one retry, and the same holds for the resend request.
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    //重发验证码
    private void doReSendCheckCode(){
        Request request = new Request(Config.getPhoneValidate(phoneNum), Request.RequestMethod.GET);
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // A null reply changes nothing on screen.
                if (entity != null) {
                    if(entity.code.equals("2000")){
                        state.setVisibility(View.VISIBLE);
                        state.setText(entity.msg);
                        // The lock restarts only when the resend succeeds, so a failed resend
                        // leaves the button usable.
                        initTimeCount();
                    }else{
                        state.setVisibility(View.VISIBLE);
                        state.setText(entity.msg);
                    }
                }
            }

            @Override
            public void onFailure(AppException e) {
                state.setVisibility(View.VISIBLE);
                state.setText("网络异常");
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    // 发送验证码按钮计时器
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            reSend.setEnabled(true);
            reSend.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick, so it stays locked for the whole countdown.
            reSend.setEnabled(false);
            // Integer division truncates: 42500 ms left shows as 42.
            reSend.setText(new StringBuffer().append("重发验证码").append(
                    "（ " + millisUntilFinished / 1000 + " ）").toString());
        }
    }
}
