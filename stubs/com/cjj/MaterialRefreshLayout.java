// Stand-in for the Android-MaterialRefreshLayout library's MaterialRefreshLayout, which no registry serves: a FrameLayout
// around one list; a pull down at the list's top refreshes, a pull up at its bottom loads more (no animation).
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    /** 拉过这段距离（60dp）才触发。 */
    private final float threshold;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float startY;
    /** 本次拖动已触发过，松手前不再触发。 */
    private boolean fired;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears the flag that blocks another refresh; the library's finishRefresh also hides the
     * refresh indicator it showed, but this stub draws no indicator.
     */
    public void finishRefresh() {
        refreshing = false;
    }

    /**
     * Only clears the flag that blocks another load-more; the library's version also hides its
     * load-more indicator, which this stub never shows.
     */
    public void finishRefreshLoadMore() {
        loadingMore = false;
    }

    /** 列表（唯一的子视图）还能向该方向滚动时不拦截。 */
    private boolean canScroll(int direction) {
        View child = getChildAt(0);
        return child != null && child.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                fired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                return dy > touchSlop && !canScroll(-1) || dy < -touchSlop && !canScroll(1);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                fired = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - startY;
                if (fired) {
                    break;
                }
                if (dy > threshold && !refreshing && !canScroll(-1)) {
                    fired = true;
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (dy < -threshold && !loadingMore && !canScroll(1)) {
                    fired = true;
                    loadingMore = true;
                    if (listener != null) {
                        listener.onRefreshLoadMore(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
