/*
 * Checks the update prompt shown after login. With a newer version, the dialog shows its number
 * and notes, and accepting it downloads a package under a progress notification. That package then
 * fails verification, so it is deleted and no install is started. With latest version code 1, no
 * dialog appears. The download test steps the main looper itself with runTasksUntil so that it can
 * see the notification before it is cancelled.
 */
package com.tellefen.airepairmanage.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends AppTest {
    @Test
    public void newerVersionDownloadsWithProgressAndRejectsAForeignPackage() {
        // 设备上外部存储已挂载；Robolectric 默认报告 removed，应用就会退回写 /data
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = login(MANAGER);
        waitUntil(() -> alertDialog() != null);
        AlertDialog dialog = alertDialog();
        assertEquals("更新版本:1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新增抢单功能\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        File dir = Environment.getExternalStorageDirectory();
        List<String> progress = new ArrayList<>();
        // A one-element array lets the lambda record that a file appeared; |= keeps it true after
        // the file is deleted.
        boolean[] saved = {false};
        // 逐个运行主线程的消息，才能看到下载中的通知（下载成功后即取消）
        runTasksUntil(() -> {
            Notification n = notifications.getNotification(12582);
            if (n != null) {
                assertEquals("下载中...", n.extras.getString(Notification.EXTRA_TITLE));
                progress.add(n.extras.getString(Notification.EXTRA_TEXT));
            }
            saved[0] |= downloads(dir).length > 0;
            return "安装包校验失败".equals(toast());
        });
        // The last progress text seen must read 100%, and the notification must be gone once the
        // toast appears.
        assertEquals("下载了100%", progress.get(progress.size() - 1));
        assertNull(notifications.getNotification(12582));
        assertTrue(saved[0]);
        assertEquals(0, downloads(dir).length);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void upToDateAppIsNotAsked() {
        backend().setLatestVersionCode(1);
        login(MANAGER);
        // The absence of a dialog is no event to wait for, so the test lets 1.5 seconds pass
        // before checking.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(alertDialog());
    }

    private static File[] downloads(File dir) {
        // listFiles gives null when the directory is missing or unreadable; that case becomes an
        // empty array.
        File[] files = dir.listFiles((d, name) -> name.startsWith("aiRepairManage_"));
        return files == null ? new File[0] : files;
    }

    /**
     * Runs main-looper tasks one at a time and checks the condition after each, so states that
     * last only between two tasks are seen. When the looper is idle, it sleeps 10 ms so background
     * work can post more, and it fails after 10 seconds.
     */
    private static void runTasksUntil(java.util.function.BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            while (!looper.isIdle()) {
                looper.runOneTask();
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }
}
