package com.tellefen.airepairmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.ui.activity.WelcomeActivity;
import com.tellefen.airepairmanage.util.ClickUtils;
import com.tellefen.airepairmanage.view.CustomProgressDialog;
import com.tellefen.stub.server.Backend;
import com.tellefen.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the job tests: a fresh backend stand-in on 127.0.0.1 for every test (the app's
 * airepair.server setting points at it), screens started the way the app starts them, and waiting for
 * replies that xUtils hands to the main looper. The screen is tall, so that a list shows every row it has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public abstract class AppTest {
    public static final String MANAGER = "13800000000";
    public static final String CLERK = "13800000001";
    public static final String PASSWORD = "123456";

    private static StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        // Constants reads the setting once, so every test of this JVM keeps the first port.
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = StubServer.start(port);
        System.setProperty("airepair.server", server.url());
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    protected static Backend backend() {
        return server.backend();
    }

    protected static String serverUrl() {
        return server.url();
    }

    /** Runs {@code during} with the backend stand-in down, so that requests fail as on a lost network, or, when
     *  {@code refusing}, with a fresh one that knows no token and refuses each request (code 401); then brings the
     *  stand-in back with its state. */
    protected static void whileBackendFails(boolean refusing, Runnable during) {
        int port = server.port();
        Backend state = server.backend();
        server.stop();
        StubServer fresh = refusing ? StubServer.start(port) : null;
        during.run();
        if (fresh != null) {
            fresh.stop();
        }
        server = StubServer.start(port, state);
    }

    /** Starts a screen as Android does, through create, start and resume. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        return c.setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Recreates a started screen as Android does when the device turns; returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                return (T) c.recreate().get();
            }
        }
        throw new AssertionError("not started by start()");
    }

    /** Follows the intent that {@code from} started last: checks its target and starts that screen. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive there), 10 s at most. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until no loading dialog shows: a screen opens one with each request and closes it
     *  after handling the reply (xUtils hands the end of a request over after its reply, so a list may change
     *  while its dialog is still open: wait for this before the next request or a check of the dialog). */
    protected static void waitForReply() {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    /** Lets time pass on the main looper's clock (delayed messages, countdowns). App code that reads
     *  System.currentTimeMillis sees the real wall clock, which this does not move. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull(v);
        click(v);
    }

    /** Taps a view as a user does. The app ignores a tap within 1 s of the last one by the real wall
     *  clock (ClickUtils reads System.currentTimeMillis, not the looper's clock): its guard is reset first. */
    protected static void click(View v) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return null;
        }
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The first AlertDialog shown in this test, or null. */
    protected static AlertDialog alertDialog() {
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .findFirst().orElse(null);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the AlertDialog shown last. */
    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** {@code top} has closed: Android paused the screen beneath when top opened and resumes it now. */
    protected static void backTo(Activity top, Activity beneath) {
        assertTrue(top.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(beneath);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(beneath);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out at its size, as a draw pass does: a list then shows what it was told of. */
    private static void layout(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The list {@code id} of the screen, laid out. */
    protected static RecyclerView list(Activity activity, int id) {
        layout(activity.getWindow().getDecorView());
        return activity.findViewById(id);
    }

    /** The list of the task-list tab {@code tab} (0–8) on the main screen, laid out; null before its page is made. */
    protected static RecyclerView tabList(MainActivity main, int tab) {
        layout(main.getWindow().getDecorView());
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment task = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        Fragment f = task.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rv_create);
    }

    /** The text of view {@code textId} in each row the list shows. */
    protected static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            texts.add(((TextView) list.getChildAt(k).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A finger drag on the pull-to-refresh layout around the list: down (direction 1) at its top refreshes,
     *  up (-1) at its bottom loads more. Does not wait for the reply. */
    protected static void pull(RecyclerView list, int direction) {
        layout(list.getRootView());
        list.scrollToPosition(direction > 0 ? 0 : Math.max(0, list.getAdapter().getItemCount() - 1));
        layout(list.getRootView());
        View refresh = (View) list.getParent();
        float step = 10 * refresh.getResources().getDisplayMetrics().density * direction;
        float y = refresh.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
    }

    /** Pulls {@code list} down and then up while the backend fails ({@link #whileBackendFails}); then, with it back,
     *  pulls up and then down: returns the row counts after these two, which a pull indicator left running or a
     *  skipped page would change. */
    protected static List<Integer> pullsAfterFailedOnes(RecyclerView list, boolean refusing) {
        whileBackendFails(refusing, () -> {
            pull(list, 1);
            waitForReply();
            pull(list, -1);
            waitForReply();
        });
        List<Integer> counts = new ArrayList<>();
        for (int direction : new int[] {-1, 1}) {
            pull(list, direction);
            waitForReply();
            counts.add(list.getAdapter().getItemCount());
        }
        return counts;
    }

    /** Opens an order's detail with the extras a list row puts, once its reply is shown. */
    protected TaskDetailActivity openDetail(String taskId, int taskType) {
        Intent row = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("taskId", taskId).putExtra("taskType", taskType);
        TaskDetailActivity d = start(TaskDetailActivity.class, row);
        waitUntil(() -> text(d, R.id.tv_task_status).length() > 0);
        return d;
    }

    /** Taps tab {@code tab} of the task lists, then its first row once shown; returns the detail once shown. */
    protected TaskDetailActivity openFirstRow(MainActivity main, int tab) {
        click((View) ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).getCustomView().getParent());
        waitUntil(() -> tabList(main, tab) != null && tabList(main, tab).getChildCount() > 0);
        tabList(main, tab).scrollToPosition(0);
        tabList(main, tab).getChildAt(0).performClick();
        TaskDetailActivity d = next(main, TaskDetailActivity.class);
        waitUntil(() -> text(d, R.id.tv_task_status).length() > 0);
        return d;
    }

    /** Taps the detail screen's menu icon; returns the item {@code id} of the menu it shows. */
    protected static View menuItem(Activity detail, int id) {
        click(detail, R.id.iv_send_task);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Logs in through the launcher and the login screen as a user does; returns the main screen. */
    protected MainActivity login(String telephone) {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        idleFor(3000);
        LoginActivity login = next(welcome, LoginActivity.class);
        submitLogin(login, telephone);
        return next(login, MainActivity.class);
    }

    /** Types the telephone and PASSWORD into the login screen, taps login and waits until it starts a screen. */
    protected static void submitLogin(LoginActivity login, String telephone) {
        type(login, R.id.et_userName, telephone);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
    }
}
