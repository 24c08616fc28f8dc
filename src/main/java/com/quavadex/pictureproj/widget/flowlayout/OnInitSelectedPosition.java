/*
 * Single callback answering, for a tag position, whether it is selected.
 */
package com.quavadex.pictureproj.widget.flowlayout;

/**
 * 初始化tag选中项的接口
 */
public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
