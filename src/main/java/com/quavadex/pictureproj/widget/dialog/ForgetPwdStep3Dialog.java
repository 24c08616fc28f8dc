/*
 * Last step of password recovery: the user types a new password, which is MD5-hashed and posted
 * with the phone number and verified code from step two. When the reset succeeds, the dialog
 * closes and doLogin posts the same hash to the phone-number login endpoint. A successful login
 * stores the returned user data as JSON under KEY_CURRENT_USER, starts HomeActivity and finishes
 * the LoginActivity that hosts the dialog. Server errors appear in the state line; missing
 * responses and failed requests show toasts.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.content.Intent;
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
import com.quavadex.pictureproj.vo.BaseEntity;
import com.quavadex.pictureproj.vo.UserData;

/**
 * 忘记密码时，重置登录密码对话框
 *
 */

public class ForgetPwdStep3Dialog extends AnimDialog implements View.OnClickListener, TextWatcher {
    private TextView state;
    private EditText newPwdInput;
    /**
     * Kept in step with newPwdInput by onTextChanged; doUpdatePwd and doLogin both hash it.
     */
    private String newPwdStr;
    private TextView nextBtn;
    private ImageView iconClose;
    private String mobile;
    private String code;

    public ForgetPwdStep3Dialog(Context _context, String mobile, String code) {
        super(_context);
        this.mobile = mobile;
        // mobile and code come from step two and are assigned after the base constructor has
        // already run initView.
        this.code = code;
    }

    @Override
    public void initView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_forget_pwd_step3_layout, null);
        iconClose = dialogView.findViewById(R.id.dialog_forget_pwd_step3_title_back);
        iconClose.setOnClickListener(this);
        newPwdInput = dialogView.findViewById(R.id.dialog_forget_pwd_step3_input_edt);
        newPwdInput.addTextChangedListener(this);
        state = dialogView.findViewById(R.id.dialog_forget_pwd_step3_result_state);
        nextBtn = dialogView.findViewById(R.id.dialog_forget_pwd_step1_next_btn);
        nextBtn.setOnClickListener(this);
        // Next stays disabled until the password field is non-empty, so newPwdStr is set before
        // either request reads it.
        nextBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iconClose.getId()) {
            dismiss();
        } else if (id == nextBtn.getId()) {
            doUpdatePwd();
        }
    }

    /**
     * 根据手机号码、验证码和新密码重置账号密码
     */
    private void doUpdatePwd() {
        // The phone number and code go in the URL; only the password hash is sent in the form
        // body.
        Request request = new Request(Config.getUpdatePwdUrl(mobile, code), Request.RequestMethod.POST);
        request.formContent.put("password", Md5Encrypt.md5(newPwdStr));
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity != null) {
                    // On success this dialog closes before login starts, so login problems can
                    // only be reported by toasts.
                    if (entity.code.equals("2000")) {
                        dismiss();
                        doLogin();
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

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            if (window == null) {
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
        // Reads the EditText itself and clears the previous server error each time the text
        // changes.
        newPwdStr = newPwdInput.getText().toString();
        state.setText("");
        if (newPwdStr.length() > 0) {
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void doLogin() {
        // Hashed the same way as in doUpdatePwd, so the login sends the password that was just
        // stored.
        String encryptPwd = Md5Encrypt.md5(newPwdStr);
        Request request = new Request(Config.phoneNumLogin(mobile), Request.RequestMethod.POST);
        request.formContent.put("password", encryptPwd);
        request.setCallback(new JsonObjectCallback<UserData>() {
            @Override
            public void onSuccess(UserData entity) {
                if (entity != null) {
                    // Both a "2000" code and non-null data are required; a "2000" response without
                    // data counts as a failed login.
                    if (entity.data != null && entity.code.equals("2000")) {
                        // 保存当前用户信息
                        PrefMgr.getInstance(context).saveString(
                                "KEY_CURRENT_USER",
                                new Gson().toJson(entity.data));
                        // 跳转首页，并关闭当前启动登录页
                        Intent toHomeIntent = new Intent(context, HomeActivity.class);
                        // The context must be the LoginActivity, because it is cast to that type
                        // to finish it after HomeActivity starts.
                        context.startActivity(toHomeIntent);
                        ((LoginActivity) context).finish();
                    } else {
                        // The failure toast appends the server's message to the failure text.
                        Toast.makeText(context, "登录失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "登录异常", Toast.LENGTH_SHORT).show();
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
}
