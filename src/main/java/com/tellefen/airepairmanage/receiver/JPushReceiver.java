/*
 * Reacts to a notification-open broadcast by starting either the main or the login screen,
 * carrying the broadcast's extras along.
 */
package com.tellefen.airepairmanage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;

/**
 * 用户点开推送通知时收到广播：已登录则打开主界面，否则打开登录界面（登录后再转交），
 * 推送的附加内容随 extras 一起带过去，由 MainActivity 处理。
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The login flag is read when the broadcast arrives, so the target screen follows the
        // state at tap time.
        Intent start = new Intent(context, Setting.getIsLoginInFlag() ? MainActivity.class : LoginActivity.class);
        start.putExtras(intent);
        // NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP removes
        // activities above an existing instance of the target so it comes to the front.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(start);
    }
}
