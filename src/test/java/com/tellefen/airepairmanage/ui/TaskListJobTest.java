/*
 * Drives MainActivity's order list for a manager and a clerk against backend(), whose orders the
 * tests read for expected values or rewrite before login. Tab i pairs by position with LABELS[i]
 * and STATUS[i]. Its tv_num badge shows how many rows the tab holds: at most 10 after one page,
 * more as pull(list, -1) fetches further pages, while pull(list, 1) returns to page one. Lists
 * fill asynchronously, so each step waits on the badge or a reply before asserting.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class TaskListJobTest extends AppTest {
    /**
     * Tab i is labelled LABELS[i] and lists status STATUS[i]; the codes are not ascending, so tab
     * 4 holds "10" and tab 7 holds "5".
     */
    private static final String[] LABELS = {"已建立", "已指派", "已接受", "已服务", "已结算", "外勤已收款", "财务已收款", "已审核", "已关闭"};
    private static final String[] STATUS = {"1", "2", "3", "4", "10", "11", "12", "5", "7"};

    @Test
    public void nineTabsShowTheOrdersOfTheirStatus() {
        MainActivity main = login(MANAGER);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(9, tabs.getTabCount());
        for (int i = 0; i < 9; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            click((View) tab.getParent());
            String status = STATUS[i];
            // A page holds at most 10 rows, so 12 orders of a status show 10 and three show 3.
            long expected = Math.min(10, backend().orders.stream().filter(o -> o.status.equals(status)).count());
            // The lambda needs an effectively final copy of the loop index.
            final int n = i;
            waitUntil(() -> String.valueOf(expected).equals(count(main, n)));
            assertEquals(LABELS[i], ((TextView) tab.findViewById(R.id.tv_text)).getText().toString());
            assertEquals(i, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            // Only the chosen tab has its label and badge selected.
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
            // The first row opens TaskDetailActivity with its id and a taskType of the tab
            // position plus one, not the status code: tab 4, with status "10", sends 5.
            tabList(main, i).getChildAt(0).performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(ids.get(0), detail.getStringExtra("taskId"));
            assertEquals(i + 1, detail.getIntExtra("taskType", 0));
        }
    }

    @Test
    public void pullUpPagesUntilAnEmptyPageAndPullDownStartsOver() {
        MainActivity main = login(MANAGER);
        waitForReply();
        assertEquals("10", count(main, 0));
        RecyclerView created = tabList(main, 0);
        // Pulling up loads the next page: 10 rows become 12, and page three comes back empty.
        pull(created, -1);
        waitForReply();
        assertEquals("12", count(main, 0));
        assertEquals(12, ids(main, 0).size());
        pull(created, -1);                                   // page 3 is empty: paging ends
        waitForReply();
        pull(created, -1);
        // After the empty page, a further pull-up must leave the latest dialog hidden, which the
        // test reads as no request sent.
        assertFalse("no request after the last page", ShadowDialog.getLatestDialog().isShowing());
        // Pulling down restarts at page one and the badge returns to 10. Paging up again reaches
        // 12 distinct ids, so the reload replaces rows rather than appending them.
        pull(created, 1);
        waitForReply();
        assertEquals("10", count(main, 0));
        pull(created, -1);
        waitForReply();
        assertEquals("12", count(main, 0));
        assertEquals(12, new HashSet<>(ids(main, 0)).size());
    }

    @Test
    public void anOrderChangedInItsDetailReloadsItsListFromPageOneOnReturn() {
        for (int id = 2; id <= 12; id++) {
            backend().order("" + id).status = "11";              // 12 orders wait for the finance receipt
        }
        MainActivity main = login(MANAGER);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Tab 5 lists status "11".
        click((View) tabs.getTabAt(5).getCustomView().getParent());
        waitUntil(() -> "10".equals(count(main, 5)));
        pull(tabList(main, 5), -1);
        waitUntil(() -> "12".equals(count(main, 5)));
        TaskDetailActivity detail = openFirstRow(main, 5);
        assertEquals("外勤已收款", text(detail, R.id.tv_task_status));
        // The operate button moves the first order, id "2", from "11" to "12".
        click(detail, R.id.btn_task_operate);
        waitUntil(() -> "财务已收款".equals(text(detail, R.id.tv_task_status)));
        assertEquals("12", backend().order("2").status);
        click(detail, R.id.iv_back_left);
        backTo(detail, main);
        // Back on the list, page one reloads: 11 orders remain, so the badge reads 10 and order 3
        // heads the list.
        waitUntil(() -> !"12".equals(count(main, 5)));
        assertEquals("10", count(main, 5));
        assertEquals("3", ids(main, 5).get(0));
    }

    @Test
    public void eachTabRetriesAFailedPullAndReloadsPageOneAfterAClose() {
        MainActivity main = login(MANAGER);
        waitForReply();
        for (int i = 0; i < 9; i++) {
            String status = STATUS[i];
            // Orders 1 to 12 take this tab's status, so every tab has more than one page; each
            // pass overwrites the statuses set by the one before.
            for (int id = 1; id <= 12; id++) {
                backend().order("" + id).status = status;
            }
            long all = backend().orders.stream().filter(o -> o.status.equals(status)).count();
            final int tab = i;
            click((View) ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).getCustomView().getParent());
            waitUntil(() -> tabList(main, tab) != null);
            waitForReply();
            RecyclerView list = tabList(main, tab);
            pull(list, 1);
            waitForReply();
            assertEquals("10", count(main, tab));
            assertEquals(Arrays.asList((int) all, 10), pullsAfterFailedOnes(list, false));
            if (i < 7) {                                     // reviewed and closed orders can't be closed
                // After a pull-up, the first row is closed through the menu and its confirm
                // dialog. With at least 12 orders, 11 or more remain, so page one shows 10 again
                // on return.
                pull(list, -1);
                waitForReply();
                TaskDetailActivity detail = openFirstRow(main, tab);
                menuItem(detail, R.id.tv_close_task).performClick();
                clickDialogButton(AlertDialog.BUTTON_POSITIVE);
                waitUntil(detail::isFinishing);
                assertEquals("关闭工单成功", toast());
                backTo(detail, main);
                waitForReply();
                assertEquals("10", count(main, tab));
            }
        }
    }

    @Test
    public void withoutDetailRightsARowShowsTheHint() {
        // With only "Worklist/add" in its rules, the clerk lacks the detail right, so a row click
        // shows a hint and opens nothing.
        backend().user(CLERK).rules = "Worklist/add";
        MainActivity main = login(CLERK);
        waitUntil(() -> "10".equals(count(main, 0)));
        tabList(main, 0).getChildAt(0).performClick();
        assertEquals("您没有查看工单详情的权限", dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailRightOpensTheDetailForANonSystemUser() {
        MainActivity main = login(CLERK);
        // With the clerk's own rules, tab 1 (status "2") has two rows, the second being order
        // "14".
        waitUntil(() -> "2".equals(count(main, 1)));
        tabList(main, 1).getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("14", detail.getStringExtra("taskId"));
        assertEquals(2, detail.getIntExtra("taskType", 0));
    }

    private static String count(MainActivity main, int tab) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_num)).getText().toString();
    }

    private static List<String> ids(MainActivity main, int tab) {
        return rowTexts(tabList(main, tab), R.id.tv_task_id);
    }
}
