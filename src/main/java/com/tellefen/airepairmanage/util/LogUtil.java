/*
 * Forwards each message to android.util.Log at debug, info, warning or error level, with the
 * prefix held in appName put in front of it, so i(tag, "x") logs that prefix followed by x.
 */
package com.tellefen.airepairmanage.util;

import android.util.Log;

public class LogUtil {
    private static  String appName = "[维修宝管理端]";

    public static void d(String tag, String msg) { // 调试信息
        Log.d(tag, appName.concat(msg));
    }

    public static void i(String tag, String msg) { // 信息
        Log.i(tag, appName.concat(msg));
    }

    public static void w(String tag, String msg) { // 警告信息
        Log.w(tag, appName.concat(msg));
    }

    public static void e(String tag, String msg) { // 错误信息
        Log.e(tag, appName.concat(msg));
    }

}
