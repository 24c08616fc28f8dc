// Stand-in for MultipleStatusView (com.classic.common), which no registry serves here:
// a layout that shows a loading view or its content children.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MultipleStatusView extends FrameLayout {
    private ProgressBar loading;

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

    public void showContent() {
        show(null);
    }

    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(v == status || (status == null && v != loading) ? VISIBLE : GONE);
        }
    }
}
