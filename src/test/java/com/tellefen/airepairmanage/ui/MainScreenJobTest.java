/*
 * Robolectric tests of the main screen after login. They cover the drawer's account details and
 * switching between the task list and reminders, the tab count surviving a recreate, when the
 * create icon and unread dots show, and the exit confirmation. They also cover the two-press back
 * exit and how the city is taken from a device location fix and paused while the screen is
 * stopped. The fix helper places a GPS location in the shadow LocationManager, and draw renders
 * one frame so the drawer animation advances.
 */
package com.tellefen.airepairmanage.ui;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.SpreadActivity;
import com.tellefen.airepairmanage.ui.fragment.RemindFragment;
import com.tellefen.airepairmanage.ui.fragment.TaskFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenJobTest extends AppTest {
    @Test
    public void drawerShowsTheAccountAndSwitchesTheContent() {
        backend().setLatestVersionCode(1);
        MainActivity main = login(MANAGER);
        assertEquals("申城家电维修有限公司", text(main, R.id.tv_company_name));
        assertEquals("张经理", text(main, R.id.tv_user_name));
        assertEquals("运营经理", text(main, R.id.tv_auth_name));
        ViewGroup chips = main.findViewById(R.id.fl_user_group);
        // There is one chip per group in the account's groups, in stored order.
        assertEquals(2, chips.getChildCount());
        assertEquals("浦东组", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("浦西组", ((TextView) chips.getChildAt(1)).getText().toString());
        // For the manager, the two unread dots and the create icon are visible.
        assertVisibility(main, View.VISIBLE, R.id.iv_remind_hint, R.id.iv_task_remind_hint, R.id.iv_create_task);
        assertContent(main, "工单列表", TaskFragment.class);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        click(main, R.id.iv_show_menu);
        draw(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(main, R.id.rl_task_remind);
        draw(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertContent(main, "提醒", RemindFragment.class);
        // On the reminders page the create and search icons are INVISIBLE, and they return with
        // the task list.
        assertVisibility(main, View.INVISIBLE, R.id.iv_create_task, R.id.iv_search_task);

        click(main, R.id.rl_task_manage);
        assertContent(main, "工单列表", TaskFragment.class);
        assertVisibility(main, View.VISIBLE, R.id.iv_create_task, R.id.iv_search_task);
        // The first tab's list fills asynchronously from the backend and is expected to hold ten
        // rows.
        waitUntil(() -> tabList(main, 0) != null && tabList(main, 0).getChildCount() == 10);
        click(main, R.id.rl_spread);
        assertEquals(SpreadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTurnedScreenKeepsCountingTheTasks() {
        backend().setLatestVersionCode(1);
        // The activity is recreated as after a configuration change, and the new instance's
        // first-tab counter must still reach 10.
        MainActivity turned = recreate(login(MANAGER));
        waitForReply();
        TextView created = ((TabLayout) turned.findViewById(R.id.tabLayout)).getTabAt(0).getCustomView().findViewById(R.id.tv_num);
        waitUntil(() -> "10".equals(created.getText().toString()));
    }

    @Test
    public void createIconNeedsSystemUserOrAddRightsAndDotsFollowUnread() {
        backend().setLatestVersionCode(1);
        // Every reminder gets status "1", and the clerk's dots are then expected to be GONE.
        backend().reminds.forEach(r -> r.status = "1");
        MainActivity clerk = login(CLERK);
        // A clerk without the add right gets no create icon.
        assertVisibility(clerk, View.INVISIBLE, R.id.iv_create_task);
        assertVisibility(clerk, View.GONE, R.id.iv_remind_hint, R.id.iv_task_remind_hint);

        // Preferences are cleared before each new login so the rules just set on the backend are
        // stored afresh.
        Setting.cleanAllPreference();
        // The add right alone is enough for the clerk.
        backend().user(CLERK).rules = "Worklist/detail,Worklist/add";
        assertVisibility(login(CLERK), View.VISIBLE, R.id.iv_create_task);

        Setting.cleanAllPreference();
        backend().user(MANAGER).rules = "Worklist/detail";
        // The manager keeps the create icon even without the add right. The manager's issys is
        // "1", as LoginJobTest shows.
        assertVisibility(login(MANAGER), View.VISIBLE, R.id.iv_create_task);
    }

    @Test
    public void exitAsksClearsTheLoginAndOpensTheLoginScreen() {
        backend().setLatestVersionCode(1);
        MainActivity main = login(MANAGER);
        click(main, R.id.ll_exit);
        assertEquals("确定要退出吗?", dialogMessage());
        // The negative button keeps the login flag. The positive button clears the flag and the
        // token, finishes the screen and opens login.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Setting.getIsLoginInFlag());

        click(main, R.id.ll_exit);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(Setting.getIsLoginInFlag());
        assertEquals("", Setting.getToken());
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        backend().setLatestVersionCode(1);
        MainActivity main = login(MANAGER);
        back(main);
        assertEquals("再按一次退出程序", toast());
        // 应用按墙上时钟计时（System.currentTimeMillis 不随主循环的时钟走）
        long later = System.currentTimeMillis() + 2100;
        waitUntil(() -> System.currentTimeMillis() > later);
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // A second press within two seconds finishes the screen.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cityComesFromTheDeviceFixWithoutItsLastCharacter() {
        login(MANAGER);
        // With no fix available the city stays empty.
        idleFor(5000);
        assertEquals("", Setting.getCity());
        fix(31.23, 121.47);
        idleFor(5000);
        assertEquals("上海", Setting.getCity());
        // 定位到城市后客户端停下：之后的定位不再改动城市
        fix(39.90, 116.40);
        idleFor(10000);
        assertEquals("上海", Setting.getCity());
    }

    @Test
    public void locatingStopsWithTheScreenAndStartsAgainWithIt() {
        MainActivity main = login(MANAGER);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // While the screen is stopped, a new fix leaves the city empty even after ten seconds.
        // Starting the screen again picks up that fix within 100 ms.
        host.callActivityOnStop(main);
        fix(31.23, 121.47);
        idleFor(10000);
        assertEquals("", Setting.getCity());
        host.callActivityOnStart(main);
        idleFor(100);
        assertEquals("上海", Setting.getCity());
    }

    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** 绘制一次窗口：抽屉的滑动在绘制时推进 */
    private static void draw(MainActivity main) {
        // The first idle runs the work the click posted. The decor is then drawn onto a bitmap of
        // its own size.
        idleFor(1000);
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idleFor(100);
    }

    private static void back(MainActivity main) {
        // Only a key-down event is sent, and the tests rely on the app reacting to it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertContent(MainActivity main, String title, Class<?> fragment) {
        assertEquals(title, text(main, R.id.tv_main_title));
        // Compares the title and the class of the fragment currently in frame_layout.
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getClass());
    }

    private static void assertVisibility(MainActivity main, int visibility, int... ids) {
        for (int id : ids) {
            // The failure message carries the view's resource entry name, so a failing id can be
            // identified.
            assertEquals(main.getResources().getResourceEntryName(id), visibility, main.findViewById(id).getVisibility());
        }
    }
}
