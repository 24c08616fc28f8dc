// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which no registry serves here:
// a RecyclerView with header views, pull-to-refresh and load-more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH = 10000, TYPE_FOOTER = 10001, TYPE_HEADER = 10002;
    private final ArrayList<View> headers = new ArrayList<>();
    private final int barHeight = (int) (50 * getResources().getDisplayMetrics().density);
    // Position 0 is always the refresh header, as in the library, so callers' notify positions count it.
    private final TextView refreshHeader = bar("下拉刷新"), footer = bar("正在加载...");
    private Adapter inner;
    private final Wrap wrap = new Wrap();
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, refreshing, loadingMore;
    private float lastY = -1;
    /**
     * This stub passes on only full and range-changed notifications; inserts, removals and moves
     * on the inner adapter reach no one, while the library's observer forwards those to the
     * wrapping adapter as well.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrap.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrap.notifyItemRangeChanged(positionStart, itemCount);
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView bar(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return t;
    }

    private static void height(View v, int h) {
        v.getLayoutParams().height = h;
        v.requestLayout();
    }

    public void addHeaderView(View view) {
        headers.add(view);
        wrap.notifyDataSetChanged();
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        wrap.notifyDataSetChanged();
    }

    // The styles pick a spinner animation; this stand-in shows the state as text instead.
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void refreshComplete() {
        refreshing = false;
        refreshHeader.setText("下拉刷新");
        height(refreshHeader, 0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        height(footer, 0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        adapter.registerAdapterDataObserver(observer);
        super.setAdapter(wrap);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrap.getItemViewType(position) < TYPE_REFRESH ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) lastY = e.getRawY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float dy = e.getRawY() - lastY;
            lastY = e.getRawY();
            if (pullRefreshEnabled && !refreshing && refreshHeader.getParent() != null) {
                int h = Math.max(0, refreshHeader.getLayoutParams().height + (int) (dy / 2));
                height(refreshHeader, h);
                refreshHeader.setText(h > barHeight ? "释放立即刷新" : "下拉刷新");
                if (h > 0) return false;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastY = -1;
            if (!refreshing && refreshHeader.getLayoutParams().height > barHeight && listener != null) {
                refreshing = true;
                refreshHeader.setText("正在刷新...");
                height(refreshHeader, barHeight);
                listener.onRefresh();
            } else if (!refreshing) {
                height(refreshHeader, 0);
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        LayoutManager lm = getLayoutManager();
        if (loadingMoreEnabled && listener != null && !loadingMore && !refreshing && lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 2
                && lm.getItemCount() > lm.getChildCount()) {
            loadingMore = true;
            // Scroll callbacks can come during layout: show the footer and load after it.
            post(new Runnable() {
                @Override
                public void run() {
                    height(footer, barHeight);
                    listener.onLoadMore();
                }
            });
        }
    }

    private class Wrap extends Adapter<ViewHolder> {
        private int offset() {
            return headers.size() + 1;
        }

        @Override
        public int getItemCount() {
            return inner == null ? 0 : offset() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_REFRESH;
            if (position < offset()) return TYPE_HEADER + position - 1;
            position -= offset();
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type < TYPE_REFRESH) return inner.onCreateViewHolder(parent, type);
            return new ViewHolder(type == TYPE_REFRESH ? refreshHeader : type == TYPE_FOOTER ? footer
                    : headers.get(type - TYPE_HEADER)) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            position -= offset();
            if (position >= 0 && position < inner.getItemCount()) inner.onBindViewHolder(holder, position);
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
