/*
 * Watches touch dispatch so that a gesture starting on the registered EditText blocks the outer
 * ScrollView from intercepting it, and lifts that block when the gesture ends. Touches pass
 * through unchanged until both the ScrollView and the EditText are set.
 */
package com.tellefen.airepairmanage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 放在ScrollView里的LinearLayout：手指按在指定的EditText上时，外层ScrollView不拦截触摸，EditText自己滚动
 */
public class ScrollLinearLayout extends LinearLayout {
    private ScrollView parentScrollview;
    private EditText editText;

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollview(ScrollView parentScrollview) {
        this.parentScrollview = parentScrollview;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentScrollview != null && editText != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The choice is made once per gesture, at the down event; a down outside the field
                // passes false and leaves scrolling to the ScrollView.
                parentScrollview.requestDisallowInterceptTouchEvent(isOnEditText(ev));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                parentScrollview.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnEditText(MotionEvent ev) {
        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Compares raw screen coordinates with the field's on-screen bounds: a field at (40, 300)
        // with width 200 contains x=239 but not x=240.
        return x >= location[0] && x < location[0] + editText.getWidth()
                && y >= location[1] && y < location[1] + editText.getHeight();
    }
}
