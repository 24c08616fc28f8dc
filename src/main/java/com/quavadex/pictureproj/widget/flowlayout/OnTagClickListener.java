/*
 * Callback receiving the layout, the clicked tag view and its position.
 */
package com.quavadex.pictureproj.widget.flowlayout;

import android.view.View;

/**
 * Tag的点击监听
 */
public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
