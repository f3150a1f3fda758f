/*
 * Tests the order detail screen: its fields with an HTML-styled problem, adding a remark, and
 * calling the client depending on the SIM and the call permission. It also covers opening the map
 * app or offering its download, the receipt and review steps and their rights, dispatch needing an
 * address, and editing or closing an order from the menu. detail logs in, opens a detail as a list
 * row would, and drains the intents started so far. started returns only the latest start since
 * the last call. The static isRefresh flags of two list fragments are cleared before an operation
 * and checked after it to prove the lists are flagged for reload.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.CreateTaskActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.SendTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.WqReceiveFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order detail, calling the client, the map app and the operations on an order. */
public class TaskDetailJobTest extends AppTest {

    @Test
    public void rowOpensDetailWithEveryFieldStyledProblemAndRemarks() {
        // The problem arrives as an HTML font tag, and the screen must show its plain text with
        // one colour span over its three characters.
        backend().order("1").problem = "<font color=\"#ff0000\">不制冷</font>";
        MainActivity main = login(MANAGER);
        TaskDetailActivity d = openFirstRow(main, 0);
        assertEquals(backend().order("1").list_no, text(d, R.id.tv_task_id));
        assertEquals("张经理", text(d, R.id.tv_create_name));
        assertEquals(backend().order("1").create_time, text(d, R.id.tv_create_time));
        assertEquals("已建立", text(d, R.id.tv_task_status));
        assertEquals("王先生", text(d, R.id.tv_client_name));
        // Order 1 has a landline, so its row is shown, while order 2 has none and its row stays
        // hidden.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_client_tel).getVisibility());
        assertEquals("021-50001111", text(d, R.id.tv_client_tel));
        assertEquals("13900000001", text(d, R.id.tv_client_phone));
        assertEquals("上海市黄浦区南京东路200号", text(d, R.id.tv_client_address));
        assertEquals("空调", text(d, R.id.tv_device));
        assertEquals(backend().order("1").book_time, text(d, R.id.tv_book_time));
        CharSequence problem = ((TextView) d.findViewById(R.id.tv_problem)).getText();
        assertEquals("不制冷", problem.toString());
        assertEquals(1, ((Spanned) problem).getSpans(0, 3, ForegroundColorSpan.class).length);
        assertEquals("客户下午在家", rowTexts(list(d, R.id.rv_remark), R.id.tv_remark_text).get(0));
        // For an order in the created state, the operate button offers dispatch.
        assertEquals("派单", text(d, R.id.btn_task_operate));
    }

    @Test
    public void remarkNeedsTextThenShowsTheServersList() {
        TaskDetailActivity d = detail(MANAGER, "2", 1);
        assertEquals(View.GONE, d.findViewById(R.id.ll_client_tel).getVisibility());
        click(d, R.id.iv_remark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        // An empty remark is refused with a toast, and the dialog stays open for input.
        assertEquals("备注不能为空", toast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_dialog_input)).setText("请带梯子");
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // The remark list is refilled from the server reply, so the test waits for one row.
        waitUntil(() -> ((RecyclerView) d.findViewById(R.id.rv_remark)).getAdapter().getItemCount() == 1);
        assertEquals("请带梯子", rowTexts(list(d, R.id.rv_remark), R.id.tv_remark_text).get(0));
        // The server stores the remark under the logged-in manager's user name.
        assertEquals("张经理", backend().order("2").remark.get(0).username);
    }

    @Test
    public void callNeedsSimAndGrantedPermission() {
        TaskDetailActivity d = detail(MANAGER, "1", 1);
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM the tap only shows a toast, and with a SIM but no permission it still starts
        // nothing.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(d, R.id.tv_client_phone);
        assertEquals("无法获取SIM卡", toast());
        assertNull(started());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(d, R.id.tv_client_phone);
        assertNull(started());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, tapping the landline starts a direct call with a tel:
        // URI of that number.
        click(d, R.id.tv_client_tel);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-50001111", call.getDataString());
    }

    @Test
    public void addressOpensTheInstalledMapApp() {
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        // Registering the map package makes it look installed, so the tap targets that package and
        // passes the address as a query parameter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
        TaskDetailActivity d = detail(MANAGER, "1", 1);
        click(d, R.id.tv_client_address);
        Intent intent = started();
        assertEquals("com.baidu.BaiduMap", intent.getPackage());
        assertEquals("上海市黄浦区南京东路200号", intent.getData().getQueryParameter("address"));
    }

    @Test
    public void addressWithoutMapAppOffersTheDownload() {
        TaskDetailActivity d = detail(MANAGER, "1", 1);
        click(d, R.id.tv_client_address);
        assertNull(started());
        // Without the map package nothing starts and a dialog offers the download, whose positive
        // button opens the store page for that package.
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.baidu.BaiduMap", store.getDataString());
    }

    @Test
    public void financeReceiptThenReviewFromTheListFlagsItForReload() {
        MainActivity main = login(MANAGER);
        WqReceiveFragment.isRefresh = false;
        // The sixth row's order 18 awaits receipt. Receipt moves its status from 11 to 12 and
        // flags the received list for reload, and review then moves it to 5 and hides the button.
        TaskDetailActivity d = openFirstRow(main, 5);
        assertEquals("财务收款", text(d, R.id.btn_task_operate));
        click(d, R.id.btn_task_operate);
        waitUntil(() -> "通过审核".equals(text(d, R.id.btn_task_operate)));
        assertEquals("财务已收款", text(d, R.id.tv_task_status));
        assertEquals("12", backend().order("18").status);
        assertTrue(WqReceiveFragment.isRefresh);
        click(d, R.id.btn_task_operate);
        waitUntil(() -> "已审核".equals(text(d, R.id.tv_task_status)));
        assertEquals("5", backend().order("18").status);
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btn_task_operate).getVisibility());
    }

    @Test
    public void rulesGrantReceiptButNotReviewAndHideTheMenu() {
        // The rules are a comma list that here grants the detail and receipt but not review, and
        // the menu icon is hidden.
        backend().user(CLERK).rules = "Worklist/detail,Receivable/index";
        TaskDetailActivity d = detail(CLERK, "18", 6);
        assertEquals(View.INVISIBLE, d.findViewById(R.id.iv_send_task).getVisibility());
        click(d, R.id.btn_task_operate);
        waitUntil(() -> "通过审核".equals(text(d, R.id.btn_task_operate)));
        click(d, R.id.btn_task_operate);
        // Review without its right is refused by toast, and the server status stays at 12.
        assertEquals("没有审核工单权限", toast());
        assertEquals("12", backend().order("18").status);
    }

    @Test
    public void clerkWithoutRightsGetsReceiptToastAndOtherStatusesHideTheButton() {
        // With the clerk's default rules, receipt is refused and the order stays at status 11.
        TaskDetailActivity d = detail(CLERK, "18", 6);
        click(d, R.id.btn_task_operate);
        assertEquals("没有财务收款权限", toast());
        assertEquals("11", backend().order("18").status);
        // Order 20, opened with type 8, offers no operation, and the button is hidden.
        TaskDetailActivity reviewed = openDetail("20", 8);
        assertEquals(View.INVISIBLE, reviewed.findViewById(R.id.btn_task_operate).getVisibility());
    }

    @Test
    public void dispatchPassesTheAddressAndNeedsOne() {
        // Emptying order 2's address sets up the refusal below, while order 1 passes its id and
        // address on to the dispatch screen.
        backend().order("2").client_address = "";
        TaskDetailActivity d = detail(MANAGER, "1", 1);
        click(d, R.id.btn_task_operate);
        Intent send = started();
        assertEquals(SendTaskActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("1", send.getStringExtra("taskId"));
        assertEquals("上海市黄浦区南京东路200号", send.getStringExtra("clientAddress"));
        TaskDetailActivity noAddress = openDetail("2", 1);
        click(noAddress, R.id.btn_task_operate);
        assertEquals("顾客地址不能为空", toast());
        assertNull(started());
    }

    @Test
    public void menuEditsThisOrderAndClosesItAfterConfirming() {
        TaskDetailActivity d = detail(MANAGER, "1", 1);
        // The close must set this flag, so it is cleared first to prove the change.
        CreateFragment.isRefresh = false;
        menuItem(d, R.id.tv_edit_task).performClick();
        Intent edit = started();
        assertEquals(CreateTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("taskId"));
        menuItem(d, R.id.tv_close_task).performClick();
        assertEquals("确定要申请关闭工单吗?", dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the close sets the order's status to 7 and finishes the detail screen.
        waitUntil(() -> "关闭工单成功".equals(toast()));
        assertEquals("7", backend().order("1").status);
        assertTrue(d.isFinishing());
        assertTrue(CreateFragment.isRefresh);
    }

    @Test
    public void closeWithoutRightsToastsAndTheDialogStays() {
        // These rules lack the close right, so confirming only shows a toast, and the dialog, the
        // order and the screen all stay.
        backend().user(CLERK).rules = "Worklist/detail,Dispatch/assigned";
        TaskDetailActivity d = detail(CLERK, "1", 1);
        menuItem(d, R.id.tv_close_task).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("没有关闭工单权限", toast());
        assertTrue(confirm.isShowing());
        assertEquals("1", backend().order("1").status);
        assertFalse(d.isFinishing());
    }

    /** Logs in, then opens the detail as a list row does. */
    private TaskDetailActivity detail(String user, String id, int taskType) {
        login(user);
        TaskDetailActivity d = openDetail(id, taskType);
        // Drains the screens started by login, so the test's next started() call sees only what
        // the detail starts.
        started();
        return d;
    }

    /** The screen started since the last call (the others are dropped), or null. */
    private static Intent started() {
        Intent last = null;
        // Pulls every queued start and keeps the last one, so if the main screen and then a call
        // were started, the call is returned.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }
}
