/*
 * Reads the running app's versionCode from the package manager and returns it as a string.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本
 */
public class VersionUtil {

    /**
     * 当前应用的versionCode，取不到时为"0"
     */
    public static String getVersionCode(Context context) {
        try {
            // Looks up this app's own package, so the lookup is expected to find it; the int code
            // is turned into its decimal string.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
