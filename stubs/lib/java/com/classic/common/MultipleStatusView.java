// Stand-in for MultipleStatusView (com.classic.common), which no registry serves here:
// a layout that shows a loading view, an error view that can be tapped to retry, or its content children.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MultipleStatusView extends FrameLayout {
    private ProgressBar loading;
    private TextView error;
    private OnClickListener retryListener;

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressBar(getContext());
            addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(loading);
    }

    public void showError() {
        if (error == null) {
            // The error view is built here in code as a plain TextView, unlike the library, which
            // inflates an error layout, its own by default or one set in the XML.
            error = new TextView(getContext());
            error.setText("加载失败，点击重试");
            error.setGravity(Gravity.CENTER);
            error.setOnClickListener(retryListener);
            addView(error, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(error);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
        if (error != null) error.setOnClickListener(listener);
    }

    public void showContent() {
        show(null);
    }

    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(v == status || (status == null && v != loading && v != error) ? VISIBLE : GONE);
        }
    }
}
