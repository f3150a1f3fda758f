/*
 * A view group that places children left to right and starts a new row when the next child would
 * pass the right edge. onMeasure and onLayout delegate to two static helpers that apply the same
 * wrapping rule, so measured size and placement agree; FlowRadioGroup reuses the same helpers. The
 * layout-params overrides make every child carry MarginLayoutParams, which both helpers cast to.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下就换行。子View的LayoutParams是MarginLayoutParams
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper returns width then height, already resolved against the parent's specs.
        int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the width this view was given, which layoutRows uses to decide where rows
        // break.
        layoutRows(this, r - l);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads margins declared in XML so children added from layouts get MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Converts params from other types so the cast in the helpers never fails for children
        // added in code.
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other types makes addView convert them through generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    /**
     * 测量所有子View并按行折行，返回{宽, 高}。宽度不受限时只排一行。FlowRadioGroup也用它
     */
    static int[] measureRows(ViewGroup group, int widthSpec, int heightSpec) {
        int paddingH = group.getPaddingLeft() + group.getPaddingRight();
        int paddingV = group.getPaddingTop() + group.getPaddingBottom();
        // Room for a row's children including their margins; no padding is included.
        int maxLine = MeasureSpec.getSize(widthSpec) - paddingH;
        // With an UNSPECIFIED width there is no limit to wrap against, so every child stays on one
        // row.
        boolean bounded = MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED;
        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // GONE children take no space and are skipped here and in layoutRows, so both see the
            // same sequence.
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginH = lp.leftMargin + lp.rightMargin;
            int marginV = lp.topMargin + lp.bottomMargin;
            // Padding plus the child's margins is passed as space already used, so a MATCH_PARENT
            // child fills the remaining width.
            child.measure(getChildMeasureSpec(widthSpec, paddingH + marginH, lp.width),
                    getChildMeasureSpec(heightSpec, paddingV + marginV, lp.height));
            int childWidth = child.getMeasuredWidth() + marginH;
            int childHeight = child.getMeasuredHeight() + marginV;
            // lineWidth > 0 keeps a child wider than maxLine alone on its own row instead of
            // leaving an empty row before it. For example, with maxLine 300 and three 120-wide
            // children, the third wraps because 240 + 120 = 360 > 300.
            if (bounded && lineWidth > 0 && lineWidth + childWidth > maxLine) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last row, which the loop never ends itself; with no visible children both
        // sums stay 0.
        width = Math.max(width, lineWidth);
        height += lineHeight;
        // resolveSize lets an EXACTLY spec override the content size and caps it under AT_MOST.
        return new int[]{resolveSize(width + paddingH, widthSpec), resolveSize(height + paddingV, heightSpec)};
    }

    /**
     * 按已测量的尺寸摆放子View，宽度为width时折行，与measureRows一致
     */
    static void layoutRows(ViewGroup group, int width) {
        // Rows start at the left padding and end at the width minus the right padding, so the
        // space is the same maxLine that measureRows used when width equals the measured width.
        int left = group.getPaddingLeft();
        int right = width - group.getPaddingRight();
        int x = left, y = group.getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > left plays the part of lineWidth > 0 in measureRows, so an oversized child is
            // placed alone on its own row.
            if (x > left && x + childWidth > right) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            // The child's box starts inside its margins, while x advances by the width including
            // them.
            int childLeft = x + lp.leftMargin;
            int childTop = y + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
