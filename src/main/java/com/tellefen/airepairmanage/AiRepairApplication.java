/*
 * Keeps the running Application object in a static field and initialises xUtils once, when the
 * process starts.
 */
package com.tellefen.airepairmanage;

import android.app.Application;

import org.xutils.x;

/**
 * 类描述：应用入口，保存全局实例并初始化xUtils
 */
public class AiRepairApplication extends Application {
    private static AiRepairApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting reads this field to reach SharedPreferences, and it stays null until this line
        // runs.
        instance = this;
        x.Ext.init(this);
    }

    public static AiRepairApplication getInstance() {
        return instance;
    }
}
