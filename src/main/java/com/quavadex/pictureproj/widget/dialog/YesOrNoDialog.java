/*
 * Generic alert dialog with a title, a content text, an EditText and two buttons. "No" dismisses
 * the dialog, and "yes" calls listener.yes() when a listener is set. setContent and
 * setTitleContent return this for chaining. The text setters and gone methods skip silently before
 * initView has found their views, while getEdtInputText needs initView to have run. The views are
 * public so callers can change them directly.
 */
package com.quavadex.pictureproj.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavadex.pictureproj.R;

public class YesOrNoDialog extends AnimDialog {
    public TextView contentTv;
    public TextView titleTv;
    public EditText edt;
    public TextView noTv;
    public TextView yesTv;

    public YesOrNoDialog(Context ctx) {
        super(ctx);
    }

    @Override
    public void initView() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_layout, null);
        titleTv = dialogView.findViewById(R.id.alert_warn_tv_1);
        contentTv = dialogView.findViewById(R.id.alert_warn_tv_2);
        edt = dialogView.findViewById(R.id.alert_warn_edt);
        noTv = dialogView.findViewById(R.id.alert_warn_tv_3);
        noTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        yesTv = dialogView.findViewById(R.id.alert_warn_tv_4);
        yesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" does not dismiss the dialog, so the listener must call dismiss() if the
                // dialog should close.
                if (listener != null) listener.yes();
            }
        });
    }

    public YesOrNoDialog setContent(String str) {
        if (contentTv != null && str != null) contentTv.setText(str);
        return this;
    }

    /**
     * Returns "" when getText() is null, so callers never receive null.
     */
    public String getEdtInputText() {
        if (edt.getText() != null) return edt.getText().toString();
        return "";
    }

    @Override
    public AnimDialog show() {
        if (dialog != null) {
            dialog.show();
            if (window == null) {
                window = dialog.getWindow();
                // Wraps its content in both directions and keeps the default gravity, unlike the
                // bottom-anchored share dialogs.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setContentView(dialogView);
                window.setWindowAnimations(R.style.Dialog_Anim_Style_Bottom_In);
            }
        }
        return this;
    }

    public YesOrNoDialog setTitleContent(String str) {
        if (titleTv != null && str != null) titleTv.setText(str);
        return this;
    }

    /**
     * Hides the same view as goneNoTv by looking it up by id, which leaves no dismiss button, so
     * only the yes action or a cancel can close the dialog.
     */
    public void setDismissUnVisibility() {
        if (dialogView != null) dialogView.findViewById(R.id.alert_warn_tv_3).setVisibility(View.GONE);
    }

    public void goneYesTv() {
        if (yesTv != null) yesTv.setVisibility(View.GONE);
    }

    public void goneNoTv() {
        if (noTv != null) noTv.setVisibility(View.GONE);
    }
}
