/*
 * Tests search and filtering reached from the main screen's search icon. A search needs a keyword
 * plus one to five range boxes, or a submitted filter alone. The result screen pages 21 matching
 * orders 10 at a time and opens a detail when the user has the right. The filter screen gets its
 * choices through a parcelled copy of its start intent. It hands them back as an activity result,
 * which deliver feeds to the search screen, so reopening the filter shows the last submitted
 * choices. openSearch waits for the third range row to fill before returning, and results and
 * openFilter wait for their first server reply.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.entity.ChoiceFilterModel;
import com.tellefen.airepairmanage.ui.activity.FilterConditionActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.SearchResultActivity;
import com.tellefen.airepairmanage.ui.activity.SearchTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.stub.server.Backend;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search and filter, from the main screen's search icon. */
public class SearchJobTest extends AppTest {

    @Test
    public void managerSearchesPagesReloadsAndOpensDetail() {
        SearchTaskActivity search = openSearch(MANAGER);
        // The three range rows hold 4, 3 and 3 boxes, and the limit test below uses these counts.
        assertEquals(Arrays.asList(4, 3, 3), Arrays.asList(boxes(search, R.id.fl_range1).getChildCount(),
                boxes(search, R.id.fl_range2).getChildCount(), boxes(search, R.id.fl_range3).getChildCount()));
        type(search, R.id.et_input, "上海");
        // check performs a click on a box, so the same call on a checked box unchecks it.
        check(search, R.id.fl_range2, 0); // 客户地址: all 21 orders match
        SearchResultActivity result = results(search);
        RecyclerView rv = list(result, R.id.rv_result);
        assertEquals(10, rv.getAdapter().getItemCount());
        Backend.Order o = backend().order("1");
        assertEquals(Arrays.asList("1", o.client_name, "已建立", "空调", o.create_time, o.client_address),
                texts(rv.getChildAt(0), R.id.tv_task_id, R.id.tv_person_name, R.id.tv_status, R.id.tv_machine_name,
                        R.id.tv_task_time, R.id.tv_task_address));
        // With 21 matches, pages of 10 give 20 and then 21, and a further pull finds nothing new
        // and stays at 21.
        for (int expected : new int[] {20, 21, 21}) {
            pull(rv, -1);
            waitForReply();
            assertEquals(expected, rv.getAdapter().getItemCount());
        }
        // A pull of 1 starts over at the first page of 10.
        pull(rv, 1);
        waitForReply();
        assertEquals(10, rv.getAdapter().getItemCount());
        for (boolean refusing : new boolean[] {false, true}) {
            assertEquals(Arrays.asList(20, 10), pullsAfterFailedOnes(rv, refusing));
        }
        // The manager has the detail right, so a row tap starts the detail with that order's id.
        list(result, R.id.rv_result).getChildAt(0).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("taskId"));
    }

    @Test
    public void searchNeedsKeywordAndRangeAndAtMostFiveRanges() {
        SearchTaskActivity search = openSearch(MANAGER);
        type(search, R.id.et_input, "王");
        // Only a keyword and no range box is refused with a toast.
        click(search, R.id.iv_search);
        assertEquals("搜索条件不能为空", toast());
        for (int i = 0; i < 4; i++) {
            check(search, R.id.fl_range1, i);
        }
        // Four boxes from the first row plus two from the second make six, one over the limit.
        check(search, R.id.fl_range2, 0);
        check(search, R.id.fl_range2, 1);
        click(search, R.id.iv_search);
        assertEquals("搜索范围最多选择5个", toast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Clicking the second box of row two again unchecks it, leaving five boxes, which is
        // allowed.
        check(search, R.id.fl_range2, 1); // unchecked again: five ranges search
        click(search, R.id.iv_search);
        next(search, SearchResultActivity.class);
    }

    @Test
    public void rowNeedsDetailRightAndEmptyRefreshLeavesNoRow() {
        // The clerk with empty rules can search but not open a detail.
        backend().user(CLERK).rules = "";
        SearchTaskActivity search = openSearch(CLERK);
        type(search, R.id.et_input, "王先生");
        check(search, R.id.fl_range1, 1); // 客户姓名
        SearchResultActivity result = results(search);
        list(result, R.id.rv_result).getChildAt(0).performClick();
        assertEquals("您没有查看工单详情的权限", dialogMessage());
        assertNull(shadowOf(result).getNextStartedActivity());
        // Renaming the client means the keyword no longer matches, so a refresh must leave no row
        // at all rather than keep the stale one.
        backend().order("1").client_name = "王老先生";
        pull(list(result, R.id.rv_result), 1);
        waitForReply();
        assertEquals(0, list(result, R.id.rv_result).getChildCount());
    }

    @Test
    public void filterAloneSearchesAndReopensWithItsChoices() {
        // Orders 13 and 14 are stamped with the current time in the server's format, so a period
        // picked on the filter pager finds only those two.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        backend().order("13").create_time = now;
        backend().order("14").create_time = now;
        SearchTaskActivity search = openSearch(MANAGER);
        FilterConditionActivity filter = openFilter(search);
        assertEquals(9, list(filter, R.id.rv_status).getAdapter().getItemCount());
        chip(filter, R.id.rv_status, 0).performClick();
        // Status chips allow one choice, so tapping chip 1 deselects chip 0, and chosen then
        // reports 1.
        chip(filter, R.id.rv_status, 1).performClick(); // 已指派 replaces 已建立
        assertEquals(1, chosen(filter));
        ViewPager pager = (ViewPager) filter.findViewById(R.id.guide_view_pager);
        click(filter, R.id.view_node4);
        // Tapping the fourth node moves the pager to item 3, since pager items count from 0.
        assertEquals(3, pager.getCurrentItem());
        // Idling lets the pager's smooth scroll run, and computeScroll settles it before the fake
        // drag begins.
        idleFor(1000);
        pager.computeScroll(); // the page has slid into place
        pager.beginFakeDrag(); // a swipe to the next period, 今年
        // Dragging left by 70% of the width passes the page threshold, moving to item 4, whose
        // node gets the node_bg background.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(R.drawable.node_bg, shadowOf(filter.findViewById(R.id.view_node5).getBackground()).getCreatedFromResId());
        click(filter, R.id.btn_filter_submit);
        // The search screen only learns the filter choices through this delivered result.
        deliver(search, filter);
        SearchResultActivity result = results(search); // no keyword: the filter alone searches
        RecyclerView rv = list(result, R.id.rv_result);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Order 14 is listed before order 13, and its status text shows the chosen status.
        assertEquals(Arrays.asList("14", "已指派"), texts(rv.getChildAt(0), R.id.tv_task_id, R.id.tv_status));
        assertEquals("13", texts(rv.getChildAt(1), R.id.tv_task_id).get(0));
        filter = openFilter(search);
        // Reopening the filter restores both the pager page and the status chip from the choices
        // sent in the start intent.
        assertEquals(4, ((ViewPager) filter.findViewById(R.id.guide_view_pager)).getCurrentItem());
        assertEquals(1, chosen(filter));
    }

    @Test
    public void cancelAndBackKeepTheFilterAndDeselectedChipsClearIt() {
        SearchTaskActivity search = openSearch(MANAGER);
        FilterConditionActivity filter = openFilter(search);
        chip(filter, R.id.rv_status, 1).performClick();
        click(filter, R.id.btn_filter_submit);
        deliver(search, filter);
        // Cancel and back each discard the change to chip 0, so the choice submitted first
        // survives both.
        for (int button : new int[] {R.id.btn_filter_cancel, R.id.iv_back_left}) {
            filter = openFilter(search);
            chip(filter, R.id.rv_status, 0).performClick();
            click(filter, button);
            deliver(search, filter);
        }
        filter = openFilter(search);
        assertEquals(1, chosen(filter));
        chip(filter, R.id.rv_status, 1).performClick();
        // Each row's first chip is tapped twice, selecting then deselecting it, so submit must
        // report 0 for those fields as well.
        for (int row : new int[] {R.id.rv_creator, R.id.rv_dispatcher, R.id.rv_executor}) {
            chip(filter, row, 0).performClick();
            chip(filter, row, 0).performClick();
        }
        click(filter, R.id.btn_filter_submit);
        ChoiceFilterModel m = shadowOf(filter).getResultIntent().getParcelableExtra("choiceFilterModel");
        // With every chip deselected, status and all three person ids come back as 0.
        assertEquals(Arrays.asList(0, 0, 0, 0),
                Arrays.asList(m.getStatus(), m.getCreator_id(), m.getDispatcher_id(), m.getExecutor_id()));
    }

    private SearchTaskActivity openSearch(String telephone) {
        MainActivity main = login(telephone);
        click(main, R.id.iv_search_task);
        SearchTaskActivity search = next(main, SearchTaskActivity.class);
        // The third range row is filled after the screen opens, so the test waits until it has
        // boxes before using any row.
        waitUntil(() -> boxes(search, R.id.fl_range3).getChildCount() > 0);
        return search;
    }

    /** Taps the search icon and opens the result screen once its first page is in. */
    private SearchResultActivity results(SearchTaskActivity search) {
        click(search, R.id.iv_search);
        SearchResultActivity result = next(search, SearchResultActivity.class);
        waitForReply();
        return result;
    }

    /** Opens the filter screen with a copy of the intent (as Android gives it) once its options are in. */
    private FilterConditionActivity openFilter(SearchTaskActivity search) {
        click(search, R.id.iv_filter);
        // Writing the intent to a Parcel and reading it back from position 0 makes the filter
        // screen read extras that went through parcelling, as on a device.
        Parcel p = Parcel.obtain();
        shadowOf(search).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        FilterConditionActivity filter = start(FilterConditionActivity.class, copy);
        waitForReply();
        return filter;
    }

    private static void deliver(Activity to, Activity from) {
        // Hands the filter's result code and data to the search screen's result callback, with the
        // filter's start intent as the request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * The generic findViewById infers the ViewGroup return type, so a wrong id type fails only at
     * the cast.
     */
    private static ViewGroup boxes(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void check(Activity a, int row, int i) {
        boxes(a, row).getChildAt(i).performClick();
    }

    private static View chip(Activity a, int id, int i) {
        // The chip must already be laid out, or the holder lookup returns null.
        return list(a, id).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The first highlighted one of the first three status chips, or -1. */
    private static int chosen(Activity a) {
        // Only the first three status chips are checked. A chip counts as chosen when its
        // ColorDrawable background equals the attention text colour, and the cast fails on any
        // other drawable.
        for (int i = 0; i < 3; i++) {
            int color = ((ColorDrawable) chip(a, R.id.rv_status, i).getBackground()).getColor();
            if (color == a.getResources().getColor(R.color.attention_text_color)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the texts in the order the ids are given, so they compare directly with an expected
     * list.
     */
    private static List<String> texts(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
