/*
 * Gives a wheel its row count and each row's text by index.
 */
package com.tellefen.airepairmanage.util.timeselect;

/**
 * 滚轮的数据源
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
