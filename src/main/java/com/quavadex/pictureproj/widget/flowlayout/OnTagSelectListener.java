/*
 * Callback given the layout, a position and a list of selected positions.
 */
package com.quavadex.pictureproj.widget.flowlayout;

import java.util.List;

/**
 * Tag的选中监听
 */
public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, int position, List<Integer> selectedList);
}
