/*
 * A vertical picker view that draws the adapter's items as rows, with the current item centred on
 * a shaded band. Touch drags move an offset that switches the current item whenever it passes half
 * a row. Every switch goes through setCurrentItem, which clamps the index and notifies listeners.
 * onMeasure sizes the view from the widest text and the visible row count. onDraw positions the
 * rows from currentItem and offset. A view adapter should be set before use; with none or an empty
 * one, touches are ignored and nothing but the band is drawn.
 */
package com.tellefen.airepairmanage.util.timeselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器的各项，中间一行是当前项并高亮。上下拖动时逐项切换当前项，
 * 每次改变都通知OnWheelChangedListener
 */
public class WheelView extends View {
    /**
     * Listeners are called in the order they were added.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    /**
     * Row height in pixels, fixed at construction, for example 80 px at density 2.
     */
    private final int itemHeight;
    private WheelViewAdapter adapter;
    private int currentItem;
    /**
     * Used only for measuring the height; onDraw works out how many rows to draw from the actual
     * height.
     */
    private int visibleItems = 5;
    /** 拖动中尚未换项的偏移，像素，向下为正 */
    private float offset;
    /**
     * The y position of the previous touch event, used to turn each move into a change in the
     * offset.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // scaledDensity follows the user's font size setting, so the text grows with it while the
        // row height, based on density, does not.
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#999999"));
        currentPaint.setTextSize(textSize);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setFakeBoldText(true);
        currentPaint.setColor(Color.parseColor("#222222"));
        bandPaint.setColor(Color.parseColor("#EEEEEE"));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // Resets the drag offset but keeps currentItem; setCurrentItem clamps it later only if
        // that method is called.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设为当前项（越界时取最近的一项），改变时通知监听器
     */
    public void setCurrentItem(int index) {
        // An empty or missing adapter leaves the index unchanged and sends no notification.
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps into range; with 24 items an index of 30 becomes 23 and -1 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates over a copy so a listener that adds another listener during the callback
            // does not break the loop.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            // Measures with the bold current-item paint, the wider of the two.
            textWidth = Math.max(textWidth, currentPaint.measureText(adapter.getItemText(i).toString()));
        }
        // Adds one row height as extra horizontal room beside the widest text.
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        // For example, with 5 visible rows of 80 px the wanted height is 400 px plus padding.
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The band is one row tall and centred, marking where the current item sits.
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so the text's vertical centre lines up with the row centre y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Rows on each side of the centre, plus two spare rows to cover the drag offset; a height
        // of 400 with 80 px rows gives 2 + 2 = 4.
        int half = getHeight() / itemHeight / 2 + 2;
        int count = getItemsCount();
        for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < count; i++) {
            // Every row moves by offset, so during a drag the whole list slides with the finger.
            float y = centerY + (i - currentItem) * itemHeight + offset;
            canvas.drawText(adapter.getItemText(i).toString(), centerX, y + baseline,
                    i == currentItem ? currentPaint : textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) {
            // Returning false here does not claim the gesture, so the parent can handle it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行就换一项：向下拖出现上面的项，向上拖出现下面的项
                while (offset > itemHeight / 2f && currentItem > 0) {
                    offset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (offset < -itemHeight / 2f && currentItem < count - 1) {
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // 到头后不再继续拖
                if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the partial offset is dropped and the current item snaps back to the
                // band.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
