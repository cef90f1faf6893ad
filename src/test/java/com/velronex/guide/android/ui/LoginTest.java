/*
 * Robolectric tests of sign-in by SMS code and by password, and of the password reset that hands
 * the phone number back to the password screen. Codes are read from the test server with lastCode.
 * The tests check the local validation messages, the reasons the server gives, the code button's
 * countdown and its reset when sending fails, and the stored access token.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.ui.activity.ForgetPasswordActivity;
import com.velronex.guide.android.ui.activity.LoginActivity;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.PasswordLoginActivity;
import com.velronex.guide.android.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void codeLoginStoresTokenAndOpensMain() throws Exception {
        String phone = newAccount();
        LoginActivity login = start(LoginActivity.class);
        // The code from before the tap is kept so that a newly sent code can be told apart from
        // it.
        String usedCode = server.lastCode(phone);
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.tv_fetch_code).performClick();
        idleUntil("SMS code", () -> !usedCode.equals(server.lastCode(phone)));
        // While the countdown runs, the button shows the seconds left and cannot be clicked.
        assertTrue(text(login, R.id.tv_fetch_code).endsWith("s后重新发送"));
        assertFalse(login.findViewById(R.id.tv_fetch_code).isClickable());

        type(login, R.id.etCode, server.lastCode(phone));
        login.findViewById(R.id.btn_sign).performClick();
        follow(login, MainActivity.class);
        // The token held in memory must equal the one saved in preferences.
        assertEquals(MyApp.getUserData().accessToken, PrefsUtils.getString(PreferenceKeys.accessTokenKey, ""));
        assertEquals(phone, MyApp.getUserData().telephone);
    }

    @Test
    public void codeLoginChecksFieldsThenShowsTheServersReason() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Seven digits fail the phone check with no request made; the two-digit code below fails
        // the code check in the same way.
        type(login, R.id.etPhone, "1380000");
        login.findViewById(R.id.btn_sign).performClick();
        assertEquals(string(R.string.error_input_phone), text(login, R.id.tvError));

        String phone = newAccount();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etCode, "12");
        login.findViewById(R.id.btn_sign).performClick();
        assertEquals(string(R.string.error_input_code), text(login, R.id.tvError));

        String code = requestCode(phone);
        // Whichever code was sent, the other of 000000 and 000001 is typed, so the code is wrong;
        // for example, a sent 000000 gets 000001.
        type(login, R.id.etCode, code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.btn_sign).performClick();
        idleUntil("1001", () -> text(login, R.id.tvError).equals(string(R.string.hint_error_verification_code)));

        // A number with no account gets the unregistered message, even with a valid code.
        String unknown = "13700000000";
        type(login, R.id.etPhone, unknown);
        type(login, R.id.etCode, requestCode(unknown));
        login.findViewById(R.id.btn_sign).performClick();
        idleUntil("1002", () -> text(login, R.id.tvError).equals(string(R.string.error_unregister)));
    }

    @Test
    public void countdownStopsWhenTheCodeCannotBeSent() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etPhone, "13800000000");
        // With the server down, the code request fails; the countdown must stop, and the button
        // must get back its first text and be clickable.
        withServerDown(() -> {
            login.findViewById(R.id.tv_fetch_code).performClick();
            idleUntil("network error", () -> text(login, R.id.tvError).equals(string(R.string.hint_network_error_retry)));
        });
        assertEquals(string(R.string.get_verification_code), text(login, R.id.tv_fetch_code));
        assertTrue(login.findViewById(R.id.tv_fetch_code).isClickable());
    }

    @Test
    public void passwordLoginRefusesEmptyFieldsWrongPasswordAndAccountsUnderReview() throws Exception {
        String phone = newAccount();
        PasswordLoginActivity login = start(PasswordLoginActivity.class);
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.btn_sign).performClick();
        // With the password empty, the toast is checked at once with no wait, so it is shown
        // before any request.
        assertEquals("手机号或密码输入不正确", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "wrong-password");
        login.findViewById(R.id.btn_sign).performClick();
        waitForToast(string(R.string.hint_pwd_wrong));

        // This account is under review, so the correct password is still refused.
        type(login, R.id.etPhone, "13800000001");
        type(login, R.id.etPassword, PASSWORD);
        login.findViewById(R.id.btn_sign).performClick();
        waitForToast(string(R.string.hint_account_under_review));

        // The password field still holds PASSWORD. With the new account's phone, sign-in starts
        // MainActivity with CLEAR_TASK and finishes the login screen.
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.btn_sign).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The mask checks that the flag is set without requiring the other flags to be absent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndThePhoneHandedBack() throws Exception {
        String phone = newAccount();
        PasswordLoginActivity login = start(PasswordLoginActivity.class);
        // A half-typed password must be cleared when the phone number comes back.
        type(login, R.id.etPassword, "half-typed");
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent forgetIntent = nextStarted(login);
        // The reset screen is built from the intent the login screen started, because Robolectric
        // only records started activities.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forgetIntent).setup().get();

        String usedCode = server.lastCode(phone);
        type(forget, R.id.etPhone, phone);
        forget.findViewById(R.id.tv_get_code).performClick();
        idleUntil("SMS code", () -> !usedCode.equals(server.lastCode(phone)));
        type(forget, R.id.etCode, server.lastCode(phone));
        type(forget, R.id.etPasswordNew, "new-pass-1");
        // Different new passwords are refused locally with a toast.
        type(forget, R.id.etPasswordNew2, "new-pass-2");
        forget.findViewById(R.id.btn_submit).performClick();
        assertEquals(string(R.string.error_tow_password_diff), ShadowToast.getTextOfLatestToast());

        type(forget, R.id.etPasswordNew2, "new-pass-1");
        forget.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_reset_pwd_succeed));
        assertTrue(forget.isFinishing());

        // The reset screen's result code and intent are fed back to the login screen with the same
        // request intent, as on a real return.
        shadowOf(login).receiveResult(forgetIntent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals(phone, text(login, R.id.etPhone));
        assertEquals("", text(login, R.id.etPassword));
        type(login, R.id.etPassword, "new-pass-1");
        login.findViewById(R.id.btn_sign).performClick();
        follow(login, MainActivity.class);
    }
}
