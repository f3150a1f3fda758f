/*
 * Feeds a WheelView from an array, with its length as the item count and each element's string
 * form as the text.
 */
package com.tellefen.airepairmanage.util.timeselect;

import android.content.Context;

/**
 * 以数组为数据源的滚轮适配器，显示每一项的toString()
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as zero items, which makes WheelView ignore touches and draw no
        // text.
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // No bounds check; an index outside the array throws ArrayIndexOutOfBoundsException.
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
