/*
 * Reports the width and height of the display in pixels, read from the context's resources.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtil {

    /**
     * Values come from the resources' display metrics, so they follow the current orientation.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
