/*
 * Linear layout manager that turns off vertical scrolling, so the list leaves all vertical
 * scrolling to the container around it.
 */
package com.tellefen.airepairmanage.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 类描述：放在滚动页面中的RecyclerView使用，显示全部条目。
 * LinearLayoutManager自动测量，父布局（ScrollView）不限制高度时会布局并测量所有条目；
 * 列表自身不再竖向滚动，由外层页面滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // Only the vertical direction is blocked; horizontal scrolling keeps LinearLayoutManager's
        // own behaviour.
        return false;
    }
}
