/*
 * Tests the order pool reached through the main screen's grab icon. The stub backend holds 12 pool
 * orders, which load as a first page of 10 and then a second page. Grabbing an order opens its
 * detail and removes it from the pool, and going back reloads the pool. The test also covers the
 * icon's dependence on rights, paging until an empty page, recovery after failed pulls, an order
 * taken by someone else, and the empty-pool hint. openPool logs in as the manager and returns once
 * the first page is in, and rows reads the address column of the rows shown on screen.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.RobTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.stub.server.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class RobTaskJobTest extends AppTest {
    /**
     * Expected addresses of the first and second pool orders; after a grab and reload the second
     * becomes the top row.
     */
    private static final String ADDRESS_1001 = "上海市黄浦区西藏中路100号";
    private static final String ADDRESS_1002 = "上海市徐汇区天钥桥路50号";

    @Test
    public void grabbingOpensTheNewOrderAndBackReloadsThePool() {
        RobTaskActivity rob = openPool();
        assertEquals(10, rows(rob).size());
        // getChildAt(0) is the first laid-out row, and on a fresh list that is adapter position 0.
        View first = list(rob, R.id.rv_rob_task).getChildAt(0);
        assertEquals("空调", ((TextView) first.findViewById(R.id.tv_machine_name)).getText().toString());
        assertEquals("不制冷", ((TextView) first.findViewById(R.id.tv_problem)).getText().toString());
        assertEquals(ADDRESS_1001, rows(rob).get(0));
        assertEquals(backend().pool.get(0).create_time, ((TextView) first.findViewById(R.id.tv_task_time)).getText().toString());
        click(first.findViewById(R.id.iv_rob_task));
        // The grab is answered asynchronously, so the test waits for the detail screen to be
        // started before reading the toast.
        waitUntil(() -> shadowOf(rob).peekNextStartedActivity() != null);
        assertEquals("恭喜您，已抢到订单！请尽快派单", toast());
        TaskDetailActivity detail = next(rob, TaskDetailActivity.class);
        String id = detail.getIntent().getStringExtra("taskId");
        // A grabbed order opens its detail with taskType 100.
        assertEquals(100, detail.getIntent().getIntExtra("taskType", 0));
        assertEquals("1", backend().order(id).status);
        assertEquals(ADDRESS_1001, backend().order(id).client_address);
        // One of the 12 pool orders has been taken, so 11 remain.
        assertEquals(11, backend().pool.size());
        waitUntil(() -> ADDRESS_1001.equals(text(detail, R.id.tv_client_address)));
        click(detail, R.id.iv_back_left);
        backTo(detail, rob);
        // Coming back from the detail reloads the pool, so the grabbed order's row is gone and the
        // next order is on top.
        waitUntil(() -> ADDRESS_1002.equals(rows(rob).get(0)));
        // The 11 remaining orders still fill a first page of 10.
        assertEquals(10, rows(rob).size());
    }

    @Test
    public void grabIconOnlyWithGrabRights() {
        MainActivity main = login(CLERK);
        assertEquals(View.GONE, main.findViewById(R.id.iv_rob_task).getVisibility());
    }

    /**
     * A pull of -1 asks for the next page and a pull of 1 reloads from the first, giving 10, then
     * 12, then an empty third page.
     */
    @Test
    public void poolPagesUntilAnEmptyPageAndPullDownStartsOver() {
        RobTaskActivity rob = openPool();
        assertEquals(10, rows(rob).size());
        RecyclerView pool = list(rob, R.id.rv_rob_task);
        pull(pool, -1);
        waitForReply();
        assertEquals(12, rows(rob).size());
        pull(pool, -1);                                      // page 3 is empty: paging ends
        waitForReply();
        pull(pool, -1);
        // The progress dialog not showing proves that a pull after the empty page sends no
        // request.
        assertFalse("no request after the last page", ShadowDialog.getLatestDialog().isShowing());
        pull(pool, 1);
        waitForReply();
        assertEquals(10, rows(rob).size());
        pull(pool, -1);
        waitForReply();
        assertEquals(12, rows(rob).size());
    }

    @Test
    public void aFailedOrRefusedPullLetsTheNextOnesAskAgain() {
        RobTaskActivity rob = openPool();
        for (boolean refusing : new boolean[] {false, true}) {
            assertEquals(Arrays.asList(12, 10), pullsAfterFailedOnes(list(rob, R.id.rv_rob_task), refusing));
        }
    }

    @Test
    public void aTakenOrderShowsTheServerMessage() {
        RobTaskActivity rob = openPool();
        // The backend drops the order while the screen still shows it, so the grab must fail with
        // the server's message and open nothing.
        backend().pool.remove(0);                            // someone else took 1001
        click(list(rob, R.id.rv_rob_task).getChildAt(0).findViewById(R.id.iv_rob_task));
        waitUntil(() -> "该工单已被抢或不存在".equals(toast()));
        assertNull(shadowOf(rob).getNextStartedActivity());
    }

    @Test
    public void anEmptyPoolShowsTheHintAndATapReloads() {
        // The last of the 12 orders (index 11) is kept before clearing so that one row can be
        // offered again after the hint is tapped.
        Backend.PoolOrder last = backend().pool.get(11);
        backend().pool.clear();
        RobTaskActivity rob = openPool();
        assertEquals(View.VISIBLE, rob.findViewById(R.id.tv_rob_hint).getVisibility());
        assertEquals(0, rows(rob).size());
        backend().pool.add(last);
        click(rob, R.id.tv_rob_hint);
        // Tapping the hint reloads the pool, and the one re-added order then replaces the hint.
        waitUntil(() -> rows(rob).size() == 1);
        assertEquals(View.GONE, rob.findViewById(R.id.tv_rob_hint).getVisibility());
    }

    /** Opens the pool from the main screen once its first page is in. */
    private RobTaskActivity openPool() {
        MainActivity main = login(MANAGER);
        // The manager has grab rights, so the icon must be shown before it can be tapped.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_rob_task).getVisibility());
        click(main, R.id.iv_rob_task);
        RobTaskActivity rob = next(main, RobTaskActivity.class);
        waitForReply();
        return rob;
    }

    /** The addresses of the pool rows on screen. */
    private static List<String> rows(Activity rob) {
        // Reads the address text of each row on screen through the AppTest helper, in screen
        // order.
        return rowTexts(list(rob, R.id.rv_rob_task), R.id.tv_address);
    }
}
