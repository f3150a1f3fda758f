package com.tellefen.airepairmanage.ui;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.RobTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.stub.server.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class RobTaskJobTest extends AppTest {
    private static final String ADDRESS_1001 = "上海市黄浦区西藏中路100号";
    private static final String ADDRESS_1002 = "上海市徐汇区天钥桥路50号";

    @Test
    public void grabbingOpensTheNewOrderAndBackReloadsThePool() {
        RobTaskActivity rob = openPool();
        waitUntil(() -> rows(rob).size() == 10);
        View first = ((RecyclerView) rob.findViewById(R.id.rv_rob_task)).getChildAt(0);
        assertEquals("空调", ((TextView) first.findViewById(R.id.tv_machine_name)).getText().toString());
        assertEquals("不制冷", ((TextView) first.findViewById(R.id.tv_problem)).getText().toString());
        assertEquals(ADDRESS_1001, rows(rob).get(0));
        tap(first.findViewById(R.id.iv_rob_task));
        waitUntil(() -> shadowOf(rob).peekNextStartedActivity() != null);
        assertEquals("恭喜您，已抢到订单！请尽快派单", toast());
        TaskDetailActivity detail = next(rob, TaskDetailActivity.class);
        getInstrumentation().callActivityOnPause(rob);
        String id = detail.getIntent().getStringExtra("taskId");
        assertEquals(100, detail.getIntent().getIntExtra("taskType", 0));
        assertEquals("1", backend().order(id).status);
        assertEquals(ADDRESS_1001, backend().order(id).client_address);
        assertEquals(11, backend().pool.size());
        waitUntil(() -> ADDRESS_1001.equals(text(detail, R.id.tv_client_address)));
        click(detail, R.id.iv_back_left);
        getInstrumentation().callActivityOnResume(rob);
        waitUntil(() -> ADDRESS_1002.equals(rows(rob).get(0)));
        assertEquals(10, rows(rob).size());
    }

    @Test
    public void grabIconOnlyWithGrabRights() {
        MainActivity main = login(CLERK);
        assertEquals(View.GONE, main.findViewById(R.id.iv_rob_task).getVisibility());
    }

    @Test
    public void poolPagesUntilAnEmptyPageAndPullDownStartsOver() {
        RobTaskActivity rob = openPool();
        waitUntil(() -> rows(rob).size() == 10);
        pull(rob, -1);
        waitUntil(() -> rows(rob).size() == 12);
        pull(rob, -1);                                       // page 3 is empty: paging ends
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pull(rob, -1);
        assertFalse("no request after the last page", ShadowDialog.getLatestDialog().isShowing());
        pull(rob, 1);
        waitUntil(() -> rows(rob).size() == 10);
        pull(rob, -1);
        waitUntil(() -> rows(rob).size() == 12);
    }

    @Test
    public void aTakenOrderShowsTheServerMessage() {
        RobTaskActivity rob = openPool();
        waitUntil(() -> rows(rob).size() == 10);
        backend().pool.remove(0);                            // someone else took 1001
        tap(((RecyclerView) rob.findViewById(R.id.rv_rob_task)).getChildAt(0).findViewById(R.id.iv_rob_task));
        waitUntil(() -> toast() != null);
        assertEquals("该工单已被抢或不存在", toast());
        assertNull(shadowOf(rob).getNextStartedActivity());
    }

    @Test
    public void anEmptyPoolShowsTheHintAndATapReloads() {
        Backend.PoolOrder last = backend().pool.get(11);
        backend().pool.clear();
        RobTaskActivity rob = openPool();
        waitUntil(() -> rob.findViewById(R.id.tv_rob_hint).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(rob).size());
        backend().pool.add(last);
        click(rob, R.id.tv_rob_hint);
        waitUntil(() -> rows(rob).size() == 1);
        assertEquals(View.GONE, rob.findViewById(R.id.tv_rob_hint).getVisibility());
    }

    private RobTaskActivity openPool() {
        MainActivity main = login(MANAGER);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_rob_task).getVisibility());
        click(main, R.id.iv_rob_task);
        return next(main, RobTaskActivity.class);
    }

    /** The addresses of the pool rows on screen. */
    private static List<String> rows(Activity rob) {
        layout(rob);
        RecyclerView rv = (RecyclerView) rob.findViewById(R.id.rv_rob_task);
        List<String> rows = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++) {
            rows.add(((TextView) rv.getChildAt(k).findViewById(R.id.tv_address)).getText().toString());
        }
        return rows;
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

    /** A finger drag on the pool: down (direction 1) refreshes, up (-1) loads more. */
    private static void pull(Activity rob, int direction) {
        layout(rob);
        View refresh = rob.findViewById(R.id.refresh);
        float step = 10 * refresh.getResources().getDisplayMetrics().density * direction;
        float y = direction > 0 ? 50 : 1500;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
    }
}
