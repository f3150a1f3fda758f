/*
 * A RadioGroup that wraps its buttons onto new rows, using the same measure and layout helpers as
 * FlowLayout while keeping RadioGroup's single-choice handling.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 可折行的RadioGroup：RadioButton从左到右排列，一行放不下就换行，单选逻辑仍由RadioGroup负责
 */
public class FlowRadioGroup extends RadioGroup {

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces LinearLayout measuring. The cast in measureRows works because RadioGroup's
        // params extend MarginLayoutParams.
        int[] size = FlowLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by position alone; the orientation setting of the group has no
        // effect.
        FlowLayout.layoutRows(this, r - l);
    }
}
