/*
 * Robolectric tests of registration. An account is created with a phone code and then leads to
 * company registration. Field checks run in a fixed order, with one dialog for each missing or
 * wrong field. Both code controls are disabled for sixty seconds after a request. A user without a
 * company is sent to company registration at login and can then log in to the new company. The
 * backend records codes and users. requestCode waits until the app's acceptCode field is set and
 * then reads the code the backend sent to PHONE.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.ui.activity.AttentionActivity;
import com.tellefen.airepairmanage.ui.activity.LoginActivity;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.RegisterAccountActivity;
import com.tellefen.airepairmanage.ui.activity.RegisterActivity;
import com.tellefen.stub.server.Backend;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/** Registering an account and a company. */
public class RegisterJobTest extends AppTest {
    /**
     * PHONE is used for new accounts. NO_COMPANY belongs to an existing user, id 3, who has no
     * company.
     */
    private static final String PHONE = "13700000000";
    private static final String NO_COMPANY = "13900000000";
    /**
     * These fields are listed in the order the app checks them and line up by index with the hints
     * in the tests.
     */
    private static final int[] COMPANY_FIELDS = {R.id.et_company_name, R.id.et_address, R.id.et_telephone,
            R.id.et_email, R.id.et_website, R.id.et_desc};

    @Test
    public void newAccountGoesOnToCompanyRegistration() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterAccountActivity reg = next(login, RegisterAccountActivity.class);
        type(reg, R.id.et_phone, PHONE);
        String code = requestCode(reg, R.id.btn_text_code);
        type(reg, R.id.et_confirm_code, code);
        type(reg, R.id.et_name, "王五");
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_sub_password, "abc123");
        click(reg, R.id.ck_attention);
        click(reg, R.id.btn_login);
        // Registration goes through the backend, so the test waits for the next screen to start.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        RegisterActivity company = next(reg, RegisterActivity.class);
        Backend.User user = backend().user(PHONE);
        // The userId extra carries the new backend user's id as a string.
        assertEquals("" + user.id, company.getIntent().getStringExtra("userId"));
        assertEquals("王五", user.name);
        // The backend stores the MD5 hex of the password, not the password itself.
        assertEquals(md5("abc123"), user.password);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void codeRequestsCheckThePhoneAndCountDownSixtySeconds() {
        RegisterAccountActivity reg = start(RegisterAccountActivity.class);
        click(reg, R.id.btn_text_code);
        assertEquals("手机号不能为空", dialogMessage());
        // A ten-digit number is rejected as a wrong phone number, and no code is stored for it.
        type(reg, R.id.et_phone, "1370000000");
        click(reg, R.id.tv_voice_code);
        assertEquals("请输入正确的手机号", dialogMessage());
        assertNull(backend().confirmCode("1370000000"));

        type(reg, R.id.et_phone, PHONE);
        requestCode(reg, R.id.tv_voice_code);
        View textCode = reg.findViewById(R.id.btn_text_code), voiceCode = reg.findViewById(R.id.tv_voice_code);
        // At 58 s both controls are disabled and the text button shows a countdown ending in 秒. By
        // 60 s both are enabled again and the label is back to 获取.
        idleFor(58000);
        assertFalse(textCode.isEnabled() || voiceCode.isEnabled());
        assertTrue(text(reg, R.id.btn_text_code).endsWith("秒"));
        idleFor(2000);
        assertTrue(textCode.isEnabled() && voiceCode.isEnabled());
        assertEquals("获取", text(reg, R.id.btn_text_code));
    }

    @Test
    public void accountFieldsAreCheckedInOrderAndAgreementOpens() {
        RegisterAccountActivity reg = start(RegisterAccountActivity.class);
        type(reg, R.id.et_phone, PHONE);
        String code = requestCode(reg, R.id.btn_text_code);
        // The phone is cleared after the code arrives so the first check fails on the account
        // field.
        type(reg, R.id.et_phone, "");
        int[] fields = {R.id.et_phone, R.id.et_confirm_code, R.id.et_name, R.id.et_password, R.id.et_sub_password};
        // The code plus one, modulo 1000000 and padded to six digits, always differs from the
        // code. For example, 999999 becomes 000000.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        String[] values = {PHONE, wrongCode, "王五", "abc123", "abc124"};
        String[] hints = {"账号", "验证码", "姓名", "密码", "确认密码"};
        // Each press reports the first empty field, and the loop then fills that field. The
        // dialogs therefore follow the field order, and the last value deliberately mismatches the
        // password.
        for (int i = 0; i < hints.length; i++) {
            click(reg, R.id.btn_login);
            assertEquals(hints[i] + "不能为空", dialogMessage());
            type(reg, fields[i], values[i]);
        }
        // The password match is checked before the code, and the code before the agreement box.
        click(reg, R.id.btn_login);
        assertEquals("密码和确认密码不一致", dialogMessage());
        type(reg, R.id.et_sub_password, "abc123");
        click(reg, R.id.btn_login);
        assertEquals("验证码错误", dialogMessage());
        type(reg, R.id.et_confirm_code, code);
        click(reg, R.id.btn_login);
        assertEquals("请选择用户注册协议", dialogMessage());
        // None of these failed attempts creates a user on the backend.
        assertNull(backend().user(PHONE));

        click(reg, R.id.ll_attention);
        AttentionActivity page = next(reg, AttentionActivity.class);
        assertEquals("http://www.repair-service.example/index.php?s=/Mobile/agree.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void userWithoutCompanyRegistersOneThenLogsIntoIt() {
        // The JPush tags are reset so the final check sees only the tags set by the second login.
        ReflectionHelpers.setStaticField(JPushInterface.class, "tags", null);
        LoginActivity login = start(LoginActivity.class);
        submitLogin(login, NO_COMPANY);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Logging in as a user without a company opens company registration with that user's id
        // instead of the main screen.
        assertEquals("3", reg.getIntent().getStringExtra("userId"));
        for (int id : COMPANY_FIELDS) {
            type(reg, id, "新维修公司");
        }
        click(reg, R.id.btn_register);
        waitUntil(reg::isFinishing);
        String companyId = backend().user(NO_COMPANY).company_id;

        // The login screen is still open with its fields filled, so pressing login again signs in
        // to the new company.
        click(login, R.id.btn_login);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        assertEquals("新维修公司", Setting.getCompanyName());
        // The tags are now the user id followed by the company id.
        assertEquals(Arrays.asList("3", companyId), new ArrayList<>(JPushInterface.getTags()));
        assertEquals("李新", text(main, R.id.tv_user_name));
    }

    @Test
    public void companyFieldsAreCheckedThenOfflineThenServerRefuses() {
        // the manager already has a company
        RegisterActivity reg = start(RegisterActivity.class, new Intent().putExtra("userId", "1"));
        String[] hints = {"公司名称", "公司地址", "联系电话", "电子邮箱", "公司网址", "简介"};
        for (int i = 0; i < hints.length; i++) {
            click(reg, R.id.btn_register);
            assertEquals(hints[i] + "不能为空", dialogMessage());
            type(reg, COMPANY_FIELDS[i], "x");
        }
        ConnectivityManager cm = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(reg, R.id.btn_register);
        assertEquals("请检查网络是否连接", dialogMessage());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(reg, R.id.btn_register);
        // The server's refusal appears as its message. The screen stays open and no company is
        // added.
        waitUntil(() -> "该用户已有公司".equals(dialogMessage()));
        assertFalse(reg.isFinishing());
        assertEquals(1, backend().companies.size());
    }

    /** Taps a code control and returns the code the backend sent once the app holds it. */
    private static String requestCode(Activity reg, int control) {
        click(reg, control);
        // The app stores the code in its acceptCode field when the reply arrives. The field is
        // read by reflection.
        waitUntil(() -> ReflectionHelpers.getField(reg, "acceptCode") != null);
        return backend().confirmCode(PHONE);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Formats the digest as lowercase hex padded to 32 characters, since BigInteger drops
        // leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
