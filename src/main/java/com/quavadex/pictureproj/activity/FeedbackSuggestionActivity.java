/*
 * Collects a feedback text and an optional contact detail, and posts them as form fields to the
 * feedback URL. One TextWatcher is registered on both inputs. After every edit it copies both
 * inputs into contentText and contactText and updates the length tip. The submit button sends the
 * form only when the content has at least two characters. A "2000" reply shows a success toast and
 * closes the screen; any other reply shows a failure toast and leaves the input in place.
 */
package com.quavadex.pictureproj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavadex.pictureproj.MyApplication;
import com.quavadex.pictureproj.R;
import com.quavadex.pictureproj.base.BaseActivity;
import com.quavadex.pictureproj.config.Config;
import com.quavadex.pictureproj.http.Request;
import com.quavadex.pictureproj.http.RequestManager;
import com.quavadex.pictureproj.http.callback.JsonObjectCallback;
import com.quavadex.pictureproj.http.exception.AppException;
import com.quavadex.pictureproj.vo.BaseEntity;

public class FeedbackSuggestionActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private ImageView backImg;
    private EditText contentEdit; // 意见建议
    private TextView lengthTip;
    private EditText contactEdit; // 联系方式
    private TextView commitBtn;

    /**
     * Start as empty strings, so the submit check and the form fields work before the user types
     * anything.
     */
    private String contentText = "";
    private String contactText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankuijianyi_layout);
        initView();
    }

    private void initView() {
        backImg = findViewById(R.id.activity_fankui_left_icon);
        backImg.setOnClickListener(this);
        contentEdit = findViewById(R.id.activity_fankui_edt_1);
        contentEdit.addTextChangedListener(this);
        lengthTip = findViewById(R.id.activity_fankui_edt1_length);
        contactEdit = findViewById(R.id.activity_fankui_edt_2);
        contactEdit.addTextChangedListener(this);
        commitBtn = findViewById(R.id.activity_fankui_commit);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            finish();
        } else if (id == commitBtn.getId()) {
            // Content must be longer than one character. For example, "a" is ignored with no
            // message, while "ab" is sent. The contact detail is not checked.
            if (contentText != null && contentText.length() > 1) {
                commitText();
            }
        }
    }

    private void commitText() {
        // The login headers are added only when a user is logged in, so feedback can also be sent
        // without them.
        Request request = new Request(Config.getFeedBackSuggestUrl(), Request.RequestMethod.POST);
        if (MyApplication.currentUser != null) {
            request.addHeader("User-Agent", MyApplication.currentUser.username);
            request.addHeader("Authorization", MyApplication.currentUser.token);
        }
        // The cached strings are sent, not read again from the inputs. This relies on
        // afterTextChanged having copied them after the last edit.
        request.formContent.put("content", contentText);
        request.formContent.put("contactWay", contactText);
        request.setCallback(new JsonObjectCallback<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                if (entity != null) {
                    if (entity.code.equals("2000")) {
                        Toast.makeText(FeedbackSuggestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only after a success, so on an error the typed text
                        // stays for another try.
                        FeedbackSuggestionActivity.this.finish();
                    } else {
                        Toast.makeText(FeedbackSuggestionActivity.this, "提交失败" + entity.msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FeedbackSuggestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(AppException e) {
                Toast.makeText(FeedbackSuggestionActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        request.maxRetryCount = 1;
        RequestManager.getInstance().performRequest(request);
    }

    @Override
    protected void initIntentParam(Intent intent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This method runs for changes in either input, so both inputs are read again each time.
        // The tip shows the content length against 200; for example, 12 characters show "12 / 200
        // ".
        contentText = contentEdit.getText().toString();
        if (contentText != null && contentText.length() > 0)
            lengthTip.setText(contentText.length() + " / 200 ");
        contactText = contactEdit.getText().toString();
    }
}
