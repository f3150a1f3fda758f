package com.tellefen.airepairmanage.ui;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends AppTest {
    @Test
    public void withoutStoredLoginOpensLoginAfterThreeSeconds() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        idleFor(2900);
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        idleFor(100);
        next(welcome, LoginActivity.class);
    }
}
