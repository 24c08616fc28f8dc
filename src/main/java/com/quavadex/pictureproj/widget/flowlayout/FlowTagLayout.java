/*
 * ViewGroup that builds one child view per adapter item and wraps the children into rows.
 * onMeasure and onLayout share arrange: measuring uses it only for the height the rows need, and
 * layout uses it to place each child by the same rules, so the two passes agree. A tap updates
 * selection when in single-choice mode, then reports the tag's text to the adapter's listener.
 */
package com.quavadex.pictureproj.widget.flowlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式标签布局：标签从左到右排列，放不下时换行
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Source of the tag views and of the click listener. It is set by setAdapter before the first
     * reload.
     */
    private TagAdapter<?> mAdapter;
    /**
     * 1 is single choice: a tapped tag becomes the only selected one.
     */
    private int mTagCheckMode;

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagCheckedMode(int tagMode) {
        this.mTagCheckMode = tagMode;
    }

    /**
     * The tags are rebuilt now and on every notifyDataSetChanged of the adapter.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        mAdapter = adapter;
        // Keeps the tags in step with clearAndAddAll, which notifies the adapter's observers.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloadData();
            }
        });
        reloadData();
    }

    private void reloadData() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // No view is reused: each reload removes the old tags and inflates a fresh child for
            // every item, since convertView is null.
            View child = mAdapter.getView(i, null, this);
            addView(child);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In any other mode the selection states are left alone and only the listener
                    // is called.
                    if (mTagCheckMode == 1) {
                        for (int j = 0; j < getChildCount(); j++) {
                            // Compares views by identity, so the tapped tag ends up selected and
                            // every other tag is cleared.
                            getChildAt(j).setSelected(getChildAt(j) == v);
                        }
                    }
                    // position is captured separately for each child, so the reported text is the
                    // item at that index when the tags were built.
                    mAdapter.listener.OnTagClick(String.valueOf(mAdapter.getItem(position)));
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because arrange reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width comes straight from the parent's spec. The height is what the rows need,
        // capped or overridden by the spec through resolveSize.
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, which can differ from the measured width.
        arrange(r - l, true);
    }

    /**
     * Places the tags in rows that wrap at the given width and returns the height they need.
     */
    private int arrange(int width, boolean layout) {
        // The gap between tags and between rows is 8dp. For example, that is 24 px at a density of
        // 3.
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 check puts a tag wider than the row on a row of its own, instead of
            // breaking before it on an empty row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                // The next row starts below the tallest tag of the finished row, plus one gap.
                y += lineHeight + gap;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // x includes the gap after each tag. For example, with maxWidth 300, gap 24 and tags
            // 100 wide, the tags start at x 0 and 124; the third would start at 248, and 248+100 >
            // 300, so it wraps.
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
        // Adds the last row's height. With no children, the result is just the vertical padding.
        return y + lineHeight + getPaddingTop() + getPaddingBottom();
    }
}
