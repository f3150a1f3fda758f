/*
 * Robolectric tests for opened push notifications. A NOTIFICATION_OPENED broadcast is sent to the
 * app, and the activity it asks for is then started by hand with the intent it produced. The
 * extra's type decides what happens: emergency and rejected show a dialog that opens task 13, and
 * getworklist opens the pool. Other types and extras that are not JSON do nothing. When logged in
 * the push leads to the main screen, and without a stored login it leads to the login screen,
 * which passes the extra on after login.
 */
package com.tellefen.airepairmanage.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.RobTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushJobTest extends AppTest {
    @Before
    public void noUpdateDialog() {
        // Runs before each test and sets the backend's latest version code to 1.
        backend().setLatestVersionCode(1);
    }

    @Test
    public void openedEmergencyAsksThenOpensTheTask() {
        login(MANAGER);
        // open checks that the broadcast asked for MainActivity, and start then builds that screen
        // from the returned intent.
        MainActivity main = start(MainActivity.class, open(MainActivity.class, "{\"type\":\"emergency\",\"list_id\":\"13\"}"));
        assertReceiveDialogOpensTask13(main);
    }

    @Test
    public void withoutStoredLoginTheLoginScreenPassesTheRejectedTaskOn() {
        LoginActivity login = start(LoginActivity.class, open(LoginActivity.class, "{\"type\":\"rejected\",\"list_id\":\"13\"}"));
        submitLogin(login, MANAGER);
        assertReceiveDialogOpensTask13(next(login, MainActivity.class));
    }

    @Test
    public void openedGrabNoticeOpensThePool() {
        login(MANAGER);
        MainActivity main = start(MainActivity.class, open(MainActivity.class, "{\"type\":\"getworklist\"}"));
        next(main, RobTaskActivity.class);
    }

    @Test
    public void otherTypesAndBadExtrasDoNothing() {
        login(MANAGER);
        for (String extra : new String[]{"{\"type\":\"notice\",\"list_id\":\"13\"}", "not json"}) {
            MainActivity main = start(MainActivity.class, open(MainActivity.class, extra));
            // Neither another screen nor a dialog may follow.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNull(alertDialog());
        }
    }

    /** 宿主送来"通知被打开"的广播；返回应用因此启动的界面 */
    private static Intent open(Class<?> expected, String extra) {
        // The category is the app's package, the extra carries the type and list_id, and the alert
        // text becomes the dialog's message.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory("com.tellefen.airepairmanage")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_ALERT, "您有新的工单");
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        // The main looper is idled so the receiver runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private void assertReceiveDialogOpensTask13(MainActivity main) {
        AlertDialog dialog = alertDialog();
        assertEquals("您有新的工单", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the detail screen with taskId "13", taken from list_id.
        assertEquals("13", next(main, TaskDetailActivity.class).getIntent().getStringExtra("taskId"));
    }
}
