/*
 * Treats a click as too fast when it comes less than 1000 ms after the last accepted click; only
 * an accepted click moves lastClickTime.
 */
package com.tellefen.airepairmanage.util;

//在onClick()中调用该方法判断，防止用户短时间内点击多次，导致多次打开同一个activity
public class ClickUtils
{

    private static long lastClickTime;

    public synchronized static boolean isFastClick()
    {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
