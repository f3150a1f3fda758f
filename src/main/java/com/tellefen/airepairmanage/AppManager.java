/*
 * Keeps a process-wide list of open activities so that they can all be finished together.
 * BaseActivity registers each instance as it is created. addActivity first drops entries that are
 * already finishing or destroyed, so the list does not keep dead activities. exitApp finishes
 * every entry that is still listed and then empties the list.
 */
package com.tellefen.airepairmanage;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：Activity管理类，记录打开的Activity，用于统一关闭
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity，同时移除已经结束的Activity
     */
    public void addActivity(Activity activity) {
        // The iterator's remove is used so that entries can be dropped while looping without a
        // ConcurrentModificationException.
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity each = iterator.next();
            if (each.isFinishing() || each.isDestroyed()) {
                iterator.remove();
            }
        }
        activities.add(activity);
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有记录的Activity，不结束进程
     */
    public void exitApp(Context context) {
        // finish() only asks each activity to close; the list is cleared right after, whether or
        // not they have actually stopped yet.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
