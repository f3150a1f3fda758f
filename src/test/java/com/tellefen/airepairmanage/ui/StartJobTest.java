/*
 * Tests the launcher screen's 3-second timer. Without a stored login it opens login at 3000 ms and
 * not before. Leaving the screen with back and pause opens nothing. A screen paused and resumed
 * opens login exactly once. A stored login opens the main screen when online and only shows a
 * network dialog when offline.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.WelcomeActivity;

import org.junit.Test;

/** The launcher screen picks login or main after 3 s. */
public class StartJobTest extends AppTest {
    @Test
    public void withoutStoredLoginOpensLoginAfterThreeSeconds() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // At 2900 ms nothing has started, and the next 100 ms reach the 3-second mark.
        idleFor(2900);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        idleFor(100);
        next(welcome, LoginActivity.class);
    }

    @Test
    public void leavingTheSplashOpensNothingAndComingBackOpensLoginOnce() {
        WelcomeActivity left = start(WelcomeActivity.class);
        // Back and then pause, as on leaving the screen, must cancel the pending start even after
        // 5 s.
        left.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(left);
        idleFor(5000);
        assertNull(shadowOf(left).peekNextStartedActivity());
        WelcomeActivity back = start(WelcomeActivity.class);
        idleFor(1000);
        // A pause and resume one second in must still start login, and the second peek returning
        // null proves it started only once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(back);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(back);
        idleFor(5000);
        next(back, LoginActivity.class);
        assertNull(shadowOf(back).peekNextStartedActivity());
    }

    @Test
    public void storedLoginOpensMainOnlineAndOnlyHintsOffline() {
        // Logging in stores the login, so the later launcher screens go to the main screen.
        login(MANAGER);
        WelcomeActivity online = start(WelcomeActivity.class);
        idleFor(3000);
        next(online, MainActivity.class);

        WelcomeActivity offline = start(WelcomeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network after start but before 3 s makes the check at the timer's
        // end see the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        idleFor(3000);
        assertEquals("请检查网络是否连接", dialogMessage());
        assertNull(shadowOf(offline).peekNextStartedActivity());
        // Offline, the launcher only shows the dialog and neither navigates nor finishes.
        assertFalse(offline.isFinishing());
    }
}
