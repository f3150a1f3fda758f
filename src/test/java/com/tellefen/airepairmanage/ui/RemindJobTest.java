/*
 * Exercises the reminder list opened from the main screen's drawer, against the stub backend.
 * Eight extra read reminders are seeded so that the list spans two pages of 10 and 12 rows. The
 * test logs in as the manager and checks, in order, the two unread dots on the main screen, the
 * per-row unread marks, marking a row read on tap, opening the linked order, and paging. The
 * helpers read those dots and marks and take the next started detail intent. Each tap on an unread
 * row is followed by waitForReply so the backend's status change lands before dots or marks are
 * read again.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.stub.server.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Reminders, from the main screen's drawer. */
public class RemindJobTest extends AppTest {
    @Test
    public void tappedUnreadRemindersAreMarkedReadAndOpenTheirOrders() {
        // Ids 5 to 12 give eight rows, and i % 10 keeps the seconds field to one digit, so 9 gives
        // ":09", 10 gives ":00" and 12 gives ":02".
        for (int i = 5; i <= 12; i++) { // older, read reminders for a second page
            Backend.Remind r = new Backend.Remind();
            r.id = "" + i;
            // The chained assignment sets both fields to "1", and company "1" is the one whose
            // unread count is checked at the end.
            r.company_id = r.status = "1";
            r.create_time = "2000-01-01 00:00:0" + (i % 10);
            backend().reminds.add(r);
        }
        MainActivity main = login(MANAGER);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), dots(main));
        click(main, R.id.rl_task_remind);
        waitForReply();
        assertEquals(10, list(main, R.id.rv_remind).getAdapter().getItemCount());
        // Only the first four rows are read, and "1100" means rows 0 and 1 are unread while rows 2
        // and 3 are not.
        assertEquals("1100", marks(main)); // unread ones marked

        // No progress dialog is showing after tapping a read row, so that tap sent no request.
        row(main, 2).performClick(); // read: opens the order only
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("16", opened(main));
        row(main, 0).performClick();
        assertEquals("13", opened(main));
        // The mark-read request must finish before the backend status of reminder 0 is checked.
        waitForReply();
        assertEquals("1", backend().reminds.get(0).status);
        // Both dots stay visible while one unread reminder remains.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), dots(main)); // one unread left
        assertEquals("0100", marks(main));
        row(main, 1).performClick();
        assertEquals("15", opened(main));
        waitForReply();
        assertEquals(0, backend().unreadReminders("1"));
        assertEquals(Arrays.asList(View.GONE, View.GONE), dots(main));

        RecyclerView reminders = list(main, R.id.rv_remind);
        // Both modes of the AppTest helper must end with the first page of 10 reloaded, which is
        // why the next pull loads 12 again.
        for (boolean refusing : new boolean[] {false, true}) {
            assertEquals(Arrays.asList(12, 10), pullsAfterFailedOnes(reminders, refusing));
        }
        pull(reminders, -1);
        waitForReply();
        assertEquals(12, reminders.getAdapter().getItemCount());
        pull(reminders, -1); // the end: nothing more
        waitForReply();
        assertEquals(12, reminders.getAdapter().getItemCount());
    }

    private static List<Integer> dots(MainActivity main) {
        return Arrays.asList(main.findViewById(R.id.iv_remind_hint).getVisibility(),
                main.findViewById(R.id.iv_task_remind_hint).getVisibility());
    }

    /**
     * The ternary yields the int 1 or 0, which string concatenation appends, so four rows give a
     * string such as "1100"; the first page must hold at least four rows.
     */
    private static String marks(MainActivity main) {
        String marks = "";
        for (int i = 0; i < 4; i++) {
            marks += row(main, i).findViewById(R.id.iv_remind_item_hint).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return marks;
    }

    /**
     * Consumes the started intent, so each call sees only the next screen started after the
     * previous one.
     */
    private static String opened(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("taskId");
    }

    /**
     * Scrolling first lets the row be laid out; otherwise the holder lookup returns null and the
     * call fails.
     */
    private static View row(MainActivity main, int i) {
        RecyclerView rv = list(main, R.id.rv_remind);
        rv.scrollToPosition(i);
        return list(main, R.id.rv_remind).findViewHolderForAdapterPosition(i).itemView;
    }
}
