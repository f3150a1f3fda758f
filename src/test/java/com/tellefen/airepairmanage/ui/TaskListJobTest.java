package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.util.ClickUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TaskListJobTest extends AppTest {
    private static final String[] LABELS = {"已建立", "已指派", "已接受", "已服务", "已结算", "外勤已收款", "财务已收款", "已审核", "已关闭"};
    private static final String[] STATUS = {"1", "2", "3", "4", "10", "11", "12", "5", "7"};

    @Test
    public void nineTabsShowTheOrdersOfTheirStatus() {
        MainActivity main = login(MANAGER);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(9, tabs.getTabCount());
        for (int i = 0; i < 9; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            tap((View) tab.getParent());
            String status = STATUS[i];
            long expected = Math.min(10, backend().orders.stream().filter(o -> o.status.equals(status)).count());
            final int n = i;
            waitUntil(() -> String.valueOf(expected).equals(count(main, n)));
            assertEquals(LABELS[i], ((TextView) tab.findViewById(R.id.tv_text)).getText().toString());
            assertEquals(i, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            for (int k = 0; k < 9; k++) {
                View t = tabs.getTabAt(k).getCustomView();
                assertEquals(k == i, t.findViewById(R.id.tv_text).isSelected());
                assertEquals(k == i, t.findViewById(R.id.tv_num).isSelected());
            }
            List<String> ids = ids(main, i);
            assertEquals(expected, ids.size());
            for (String id : ids) {
                assertEquals(status, backend().order(id).status);
            }
            row(main, i, 0).performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(ids.get(0), detail.getStringExtra("taskId"));
            assertEquals(i + 1, detail.getIntExtra("taskType", 0));
        }
    }

    @Test
    public void pullUpPagesUntilAnEmptyPageAndPullDownStartsOver() {
        MainActivity main = login(MANAGER);
        waitUntil(() -> "10".equals(count(main, 0)));
        pull(main, 0, -1);
        waitUntil(() -> "12".equals(count(main, 0)));
        assertEquals(12, ids(main, 0).size());
        pull(main, 0, -1);                                   // page 3 is empty: paging ends
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pull(main, 0, -1);
        assertFalse("no request after the last page", ShadowDialog.getLatestDialog().isShowing());
        pull(main, 0, 1);
        waitUntil(() -> "10".equals(count(main, 0)));
        pull(main, 0, -1);
        waitUntil(() -> "12".equals(count(main, 0)));
        assertEquals(12, new HashSet<>(ids(main, 0)).size());
    }

    @Test
    public void anOrderChangedInItsDetailReloadsItsListFromPageOneOnReturn() {
        for (int id = 2; id <= 12; id++) {
            backend().order("" + id).status = "11";              // 12 orders wait for the finance receipt
        }
        MainActivity main = login(MANAGER);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tap((View) tabs.getTabAt(5).getCustomView().getParent());
        waitUntil(() -> "10".equals(count(main, 5)));
        pull(main, 5, -1);
        waitUntil(() -> "12".equals(count(main, 5)));
        row(main, 5, 0).performClick();
        TaskDetailActivity detail = next(main, TaskDetailActivity.class);
        getInstrumentation().callActivityOnPause(main);
        waitUntil(() -> "外勤已收款".equals(text(detail, R.id.tv_task_status)));
        click(detail, R.id.btn_task_operate);
        waitUntil(() -> "财务已收款".equals(text(detail, R.id.tv_task_status)));
        assertEquals("12", backend().order("2").status);
        click(detail, R.id.iv_back_left);
        getInstrumentation().callActivityOnResume(main);
        waitUntil(() -> !"12".equals(count(main, 5)));
        assertEquals("10", count(main, 5));
        assertEquals("3", ids(main, 5).get(0));
    }

    @Test
    public void withoutDetailRightsARowShowsTheHint() {
        backend().user(CLERK).rules = "Worklist/add";
        MainActivity main = login(CLERK);
        waitUntil(() -> "10".equals(count(main, 0)));
        row(main, 0, 0).performClick();
        assertEquals("您没有查看工单详情的权限", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailRightOpensTheDetailForANonSystemUser() {
        MainActivity main = login(CLERK);
        waitUntil(() -> "2".equals(count(main, 1)));
        row(main, 1, 1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("14", detail.getStringExtra("taskId"));
        assertEquals(2, detail.getIntExtra("taskType", 0));
    }

    private static String count(MainActivity main, int tab) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_num)).getText().toString();
    }

    /** A finger drag on the tab's list: down (direction 1) refreshes, up (-1) loads more. */
    private static void pull(MainActivity main, int tab, int direction) {
        layout(main);
        View refresh = (View) list(main, tab).getParent();
        float step = 10 * refresh.getResources().getDisplayMetrics().density * direction;
        float y = direction > 0 ? 50 : 1500;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
    }

    /** click() for a view without its own id on screen (a row's button, a tab). */
    private static void tap(View v) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 3000);
    }

    private static RecyclerView list(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        return f.getView().findViewById(R.id.rv_create);
    }

    private static View row(MainActivity main, int tab, int index) {
        layout(main);
        return list(main, tab).getChildAt(index);
    }

    private static List<String> ids(MainActivity main, int tab) {
        layout(main);
        RecyclerView rv = list(main, tab);
        List<String> ids = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++) {
            ids.add(((TextView) rv.getChildAt(k).findViewById(R.id.tv_task_id)).getText().toString());
        }
        return ids;
    }
}
