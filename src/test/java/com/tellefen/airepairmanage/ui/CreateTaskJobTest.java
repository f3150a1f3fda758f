/*
 * Drives the create-task form end to end against the test backend: logging in, filling fields,
 * using the device and problem pickers, the address dialog and the booking-time wheel, then
 * checking the order the backend stored. The three tests cover a full create, the order of the
 * form's validation checks together with a refused submit, and editing an order from the detail
 * menu. Helpers at the end simulate focus, taps, picker choices and drags.
 */
package com.tellefen.airepairmanage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.ChoiceDeviceActivity;
import com.tellefen.airepairmanage.ui.activity.ChoiceProblemActivity;
import com.tellefen.airepairmanage.ui.activity.CreateTaskActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.view.SubmitRemarkDialog;
import com.tellefen.stub.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a task and editing one. */
public class CreateTaskJobTest extends AppTest {
    /**
     * The address typed into the address dialog; the second form in the first test is expected to
     * start with it.
     */
    private static final String ADDRESS = "上海市长宁区天山路8号";

    /**
     * JUnit runs this after the base class's setup; it clears static fields that outlive a single
     * screen, so one test's picks cannot leak into the next.
     */
    @Before
    public void freshProcess() {
        // a new app process holds none of the form's shared picks or reload flags
        CreateTaskActivity.deviceId = CreateTaskActivity.deviceName = null;
        CreateTaskActivity.problemId = CreateTaskActivity.problemName = null;
        CreateFragment.isRefresh = false;
        TaskDetailActivity.isEditRefresh = false;
    }

    /**
     * Checks the form's defaults, fills every input, picks a device and a problem, moves the
     * booking date by one day, then checks each stored field and the list row. Finally a second
     * form must keep the address but not the picks.
     */
    @Test
    public void createWithPickersAndTimeWheelShowsOrderInCreatedListAndNextFormHasNoPicks() {
        MainActivity main = login(MANAGER);
        // Read before the form opens, so the default booking time, about 30 minutes ahead, can be
        // bracketed between two clock reads.
        String early = time(30);
        click(main, R.id.iv_create_task);
        CreateTaskActivity form = next(main, CreateTaskActivity.class);
        assertEquals("张经理", text(form, R.id.tv_create_name));
        assertBetween(early, text(form, R.id.tv_book_time), time(30));
        enter(form, R.id.et_client_phone, "13911112222");
        enter(form, R.id.et_client_name, "吴小姐");
        click(form, R.id.rb_female);

        SubmitRemarkDialog address = addressDialog(form);
        address.getEditText().setText(ADDRESS);
        address.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(address.isShowing());
        assertEquals(ADDRESS, text(form, R.id.et_client_address));

        click(form, R.id.iv_choice_device);
        ChoiceDeviceActivity devices = next(form, ChoiceDeviceActivity.class);
        // The picker lists the catalogue in backend order; choosing a row finishes it, and the
        // form shows the choice after it resumes.
        assertEquals(Arrays.asList("空调", "冰箱", "洗衣机", "热水器"), choices(devices));
        choose(devices, "冰箱");
        backTo(devices, form);
        assertEquals("冰箱", text(form, R.id.et_device));
        click(form, R.id.iv_choice_problem);
        ChoiceProblemActivity problems = next(form, ChoiceProblemActivity.class);
        assertEquals(Arrays.asList("不制冷", "结霜严重"), choices(problems));
        choose(problems, "结霜严重");
        backTo(problems, form);
        assertEquals("结霜严重", text(form, R.id.et_problem));

        // the date wheel dragged up one row: the same time a day later
        early = time(30 + 24 * 60);
        click(form, R.id.iv_choice_book_time);
        // Read after the popup opens, this gives an upper bound for the time the wheel starts at.
        String late = time(30 + 24 * 60);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View dates = popup.findViewById(R.id.wv_select_date);
        // Rows are taken as 40 dp tall, so a drag from two rows down to one row moves the date
        // wheel by exactly one row.
        float row = 40 * dates.getResources().getDisplayMetrics().density;
        touch(dates, MotionEvent.ACTION_DOWN, 2 * row);
        touch(dates, MotionEvent.ACTION_MOVE, row);
        touch(dates, MotionEvent.ACTION_UP, row);
        popup.findViewById(R.id.tv_select_time_sure).performClick();
        String bookTime = text(form, R.id.tv_book_time);
        assertBetween(early, bookTime, late);

        int count = backend().orders.size();
        click(form, R.id.btn_create_task);
        waitUntil(form::isFinishing);
        assertEquals("工单创建成功", toast());
        assertEquals(count + 1, backend().orders.size());
        // Orders are appended, so the new one sits at index count.
        Backend.Order o = backend().orders.get(count);
        // Expected: status 1, the creator taken from the logged-in user, gender 1 from the female
        // button, and picker ids 2 and 22 alongside their names.
        assertEquals(Arrays.asList("1", "张经理", "吴小姐", "13911112222", "1", ADDRESS, "冰箱", "2", "结霜严重", "22", bookTime),
                Arrays.asList(o.status, o.creator, o.client_name, o.client_phone, o.client_gender, o.client_address,
                        o.device, o.device_id, o.problem, o.problem_id, o.book_time));

        backTo(form, main);
        // Back on the main screen, the created list reloads and the new order must be its first
        // row.
        waitUntil(() -> rowTexts(tabList(main, 0), R.id.tv_person_name).indexOf("吴小姐") == 0);
        // the next form starts at the address typed last, without this order's picks
        click(main, R.id.iv_create_task);
        CreateTaskActivity second = next(main, CreateTaskActivity.class);
        assertEquals(ADDRESS, text(second, R.id.et_client_address));
        click(second, R.id.iv_choice_problem);
        // The previous order's picks are gone, so the problem picker refuses to open without a
        // device.
        assertEquals("没有选择报修设备", toast());
        enter(second, R.id.et_client_phone, "13911113333");
        enter(second, R.id.et_client_name, "郑先生");
        enter(second, R.id.et_device, "空调");
        enter(second, R.id.et_problem, "漏水");
        click(second, R.id.btn_create_task);
        waitUntil(second::isFinishing);
        o = backend().orders.get(count + 1);
        // A device and problem typed by hand rather than picked are sent with id 0.
        assertEquals(Arrays.asList("空调", "0", "漏水", "0"), Arrays.asList(o.device, o.device_id, o.problem, o.problem_id));
    }

    /**
     * Checks that leaving a form drops its pick, that validation reports one missing field at a
     * time in a fixed order, and that a failed server reply leaves the form open with its input.
     */
    @Test
    public void backDropsPicksChecksRunInOrderAndRefusedSubmitKeepsForm() {
        MainActivity main = login(MANAGER);
        click(main, R.id.iv_create_task);
        CreateTaskActivity first = next(main, CreateTaskActivity.class);
        click(first, R.id.iv_choice_device);
        ChoiceDeviceActivity devices = next(first, ChoiceDeviceActivity.class);
        choices(devices);
        choose(devices, "空调");
        backTo(devices, first);
        // Leaving with the back icon must discard the device just picked, as the empty device
        // field of the next form shows.
        click(first, R.id.iv_back_left);
        assertTrue(first.isFinishing());

        click(main, R.id.iv_create_task);
        CreateTaskActivity form = next(main, CreateTaskActivity.class);
        assertEquals("", text(form, R.id.et_device));
        addressDialog(form).findViewById(R.id.btn_dialog_negative).performClick();   // with no field focused
        click(form, R.id.iv_choice_problem);
        assertEquals("没有选择报修设备", toast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Each submit shows only the first failing check, so fields are filled one at a time to
        // walk the checks in order: phone or landline, name, address, device, problem.
        submitShows(form, "顾客手机和电话不能同时为空");
        enter(form, R.id.et_client_tel, "021-62223333");
        submitShows(form, "顾客姓名不能为空");
        enter(form, R.id.et_client_name, "钱先生");
        submitShows(form, "顾客地址不能为空");
        SubmitRemarkDialog address = addressDialog(form);
        // Confirming an empty address shows an alert and keeps the address dialog open.
        address.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("地址不能为空", dialogMessage());
        assertTrue(address.isShowing());
        address.findViewById(R.id.btn_dialog_negative).performClick();
        enter(form, R.id.et_client_address, "上海市静安区南京西路1号");
        submitShows(form, "报修设备不能为空");
        enter(form, R.id.et_device, "电视机");
        submitShows(form, "故障描述不能为空");
        enter(form, R.id.et_problem, "没有图像");

        // the server refuses while the user is out of the company
        int count = backend().orders.size();
        // An empty company id makes the server reject the create; the form must stay open with a
        // failure toast, then succeed once the id is restored.
        backend().user(MANAGER).company_id = "";
        click(form, R.id.btn_create_task);
        waitUntil(() -> "工单创建失败".equals(toast()));
        assertFalse(form.isFinishing());
        backend().user(MANAGER).company_id = "1";
        click(form, R.id.btn_create_task);
        waitUntil(form::isFinishing);
        Backend.Order o = backend().orders.get(count);
        // a landline is enough; typed device and problem go with id "0"; gender left unknown
        assertEquals(Arrays.asList("", "021-62223333", "2", "电视机", "0", "没有图像", "0"),
                Arrays.asList(o.client_phone, o.client_tel, o.client_gender, o.device, o.device_id, o.problem, o.problem_id));
    }

    /**
     * Edits order 1 from the detail screen's menu and checks that the form loads its values, that
     * saving updates the same order without adding one, and that the detail screen shows the new
     * name on return.
     */
    @Test
    public void editFromDetailMenuKeepsIdsAndDetailShowsChange() {
        // Markup in the stored problem must come back into the form as plain text.
        backend().order("1").problem = "<b>不制冷</b>，<font color=\"red\">急修</font>";
        TaskDetailActivity detail = openFirstRow(login(MANAGER), 0);
        assertEquals("王先生", text(detail, R.id.tv_client_name));
        click(detail, R.id.iv_send_task);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_edit_task).performClick();
        CreateTaskActivity form = next(detail, CreateTaskActivity.class);
        // The form fills in from a server reply, so the test waits for the name before it reads
        // the other fields.
        waitUntil(() -> "王先生".equals(text(form, R.id.et_client_name)));
        assertTrue(((RadioButton) form.findViewById(R.id.rb_male)).isChecked());
        assertEquals("021-50001111", text(form, R.id.et_client_tel));
        assertEquals("不制冷，急修", text(form, R.id.et_problem));

        enter(form, R.id.et_client_name, "王老先生");
        int count = backend().orders.size();
        click(form, R.id.btn_create_task);
        waitUntil(form::isFinishing);
        assertEquals(count, backend().orders.size());
        Backend.Order o = backend().order("1");
        // Gender 0 matches the male button checked above, the ids stay those of the stored order,
        // and the problem is saved without its markup.
        assertEquals(Arrays.asList("王老先生", "0", "1", "11", "不制冷，急修", "1"),
                Arrays.asList(o.client_name, o.client_gender, o.device_id, o.problem_id, o.problem, o.status));
        backTo(form, detail);
        waitUntil(() -> "王老先生".equals(text(detail, R.id.tv_client_name)));
    }

    /** The wall clock {@code minutes} ahead, as the form writes booking times (the app reads Calendar). */
    private static String time(int minutes) {
        // This fixed-width pattern gives strings that sort in time order, which assertBetween
        // relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis() + minutes * 60000L);
    }

    private static void assertBetween(String early, String time, String late) {
        // Plain string comparison works because of that fixed-width format; on failure, the
        // message is the time being checked.
        assertTrue(time, early.compareTo(time) <= 0 && time.compareTo(late) <= 0);
    }

    /** A user taps the field, then types (Robolectric's activity keeps its own current focus). */
    private static void enter(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        type(activity, id, text);
    }

    /**
     * Tapping the city icon must show a dialog; the latest dialog is cast, so a dialog of another
     * type fails with ClassCastException.
     */
    private static SubmitRemarkDialog addressDialog(Activity form) {
        click(form, R.id.iv_choice_city);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (SubmitRemarkDialog) d;
    }

    /**
     * Checks the toast straight after the tap without waiting for a reply, so it suits only the
     * checks the form makes before sending.
     */
    private static void submitShows(Activity form, String toast) {
        click(form, R.id.btn_create_task);
        assertEquals(toast, toast());
        assertFalse(form.isFinishing());
    }

    /** The picker's choices once the catalogue has arrived. */
    private static List<String> choices(Activity picker) {
        ViewGroup group = (ViewGroup) picker.findViewById(R.id.fl_rg_device);
        // The choices are built after the catalogue reply arrives, so this waits until the group
        // has children.
        waitUntil(() -> group.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks every child whose text matches, then requires the picker to have finished; a name
     * that is not listed fails the assertion.
     */
    private static void choose(Activity picker, String name) {
        ViewGroup group = (ViewGroup) picker.findViewById(R.id.fl_rg_device);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (name.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());
    }

    /**
     * Each event takes its own time from uptimeMillis, and x is the view's centre, so a series of
     * these calls makes a purely vertical drag.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0));
    }
}
