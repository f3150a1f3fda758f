/*
 * Robolectric tests of the login screen. A successful login stores the account in Setting, sets
 * push tags and passes push extras on to the main screen. Empty, wrong and offline attempts stay
 * on the screen with a dialog hint. The website link opens the built-in site at first, and the
 * server's URL once the welcome screen has fetched it.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.RobTaskActivity;
import com.tellefen.airepairmanage.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Logging in and the website. */
public class LoginJobTest extends AppTest {
    @Test
    public void loginStoresUserSetsTagsAndPassesPushExtrasOn() {
        // The JPush tags are reset by reflection so that the final check sees only the tags this
        // login set.
        ReflectionHelpers.setStaticField(JPushInterface.class, "tags", null);
        // a push opened while logged out starts the login screen with its extras
        Intent push = new Intent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"getworklist\"}");
        // The login screen is started with the push extra, as a notification opened while logged
        // out would start it.
        LoginActivity login = start(LoginActivity.class, push);
        submitLogin(login, MANAGER);
        // the stand-in only accepts the password's MD5
        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The account fields come from the login reply. getExpired is multiplied by 1000 before it
        // is compared with currentTimeMillis, so the expiry is stored in seconds.
        assertEquals(1, Setting.getId());
        assertEquals("申城家电维修有限公司", Setting.getCompanyName());
        assertEquals("浦东组,浦西组", Setting.getGroups());
        assertEquals("1", Setting.getIssys());
        assertTrue(Setting.getRules().contains("Worklist/add"));
        assertTrue(Setting.getToken().length() > 0);
        assertTrue(Setting.getExpired() * 1000 > System.currentTimeMillis());
        // After login the tag set holds exactly the user's id, "1".
        assertEquals(Collections.singleton("1"), JPushInterface.getTags());
        assertEquals("张经理", text(main, R.id.tv_user_name));
        // the grab-order push reaches the main screen, which opens the pool
        assertEquals(RobTaskActivity.class.getName(),
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyWrongAndOfflineLoginsStayWithAHint() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, MANAGER);
        // A password made only of spaces counts as empty, and the hint appears without any network
        // call.
        type(login, R.id.et_password, "   ");
        click(login, R.id.btn_login);
        assertEquals("账号或密码不能为空", dialogMessage());

        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // A wrong password needs a reply from the server, so the test waits for the dialog.
        waitUntil(() -> "账号或密码错误".equals(dialogMessage()));

        type(login, R.id.et_password, PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before sending anything. After a second of
        // idling, no screen has started and the token is still empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(login, R.id.btn_login);
        assertEquals("请检查网络是否连接", dialogMessage());
        idleFor(1000);
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", Setting.getToken());
    }

    @Test
    public void websiteLinkOpensTheStoredSite() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_website);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Before any fetch, the link opens the built-in site address.
        assertEquals("http://www.repair-service.example", view.getDataString());

        // the launcher fetches the site on a later resume
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().resume();
        // The test waits until the stored URL points at the test server. The link then opens it
        // with a trailing slash.
        waitUntil(() -> Setting.getWebsiteUrl().startsWith(serverUrl()));
        click(login, R.id.tv_website);
        assertEquals(serverUrl() + "/", shadowOf(login).getNextStartedActivity().getDataString());
    }
}
