/*
 * Checks that once the stored token's expiry is set to the present, opening the search screen
 * replaces the token and leaves that screen without range buttons, and that opening it again loads
 * all four.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.SearchTaskActivity;

import org.junit.Test;

/** An expired token is refreshed by the first guarded request; the next one goes through. */
public class TokenJobTest extends AppTest {
    @Test
    public void expiredTokenIsRefreshedAndTheNextRequestGoesThrough() {
        MainActivity main = login(MANAGER);
        // The stored login has run out, as two hours later.
        Setting.setExpired(System.currentTimeMillis() / 1000);
        String expired = Setting.getToken();

        click(main, R.id.iv_search_task);
        SearchTaskActivity first = next(main, SearchTaskActivity.class);
        waitUntil(() -> !expired.equals(Setting.getToken()));
        // The request that set off the refresh delivers no ranges to this first screen.
        assertEquals(0, ranges(first).getChildCount());
        assertTrue(Setting.getExpired() * 1000 > System.currentTimeMillis());

        click(first, R.id.iv_back_left);
        click(main, R.id.iv_search_task);
        SearchTaskActivity second = next(main, SearchTaskActivity.class);
        waitUntil(() -> ranges(second).getChildCount() == 4);
    }

    private static ViewGroup ranges(SearchTaskActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.fl_range1);
    }
}
