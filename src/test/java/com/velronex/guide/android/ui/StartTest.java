/*
 * Covers which screen the splash screen opens, depending on the stored access token. No token, or
 * one the server refuses, leads to login. A valid token leads to main after the user and settings
 * are loaded from it. When no server answers, a retry dialog appears, and its button makes a fresh
 * attempt.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.ui.activity.LoginActivity;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.SplashActivity;
import com.velronex.guide.android.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        LoginActivity login = follow(splash, LoginActivity.class);
        assertEquals(string(R.string.title_phone_login), ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        // The casts make the test fail if either view is not an EditText.
        assertNotNull((EditText) login.findViewById(R.id.etPhone));
        assertNotNull((EditText) login.findViewById(R.id.etCode));
    }

    @Test
    public void storedTokenLoadsUserAndSettingsThenOpensMain() throws Exception {
        String phone = newAccount();
        // Logs in through the API directly and only stores the token, leaving the splash screen to
        // load the user and settings from it.
        String token = MyApp.getApiService().passwordLogin(phone, PASSWORD).execute().body().data.accessToken;
        PrefsUtils.putString(PreferenceKeys.accessTokenKey, token);

        follow(start(SplashActivity.class), MainActivity.class);
        assertEquals(phone, MyApp.getUserData().telephone);
        // A dinner telephone from the server shows that settings were fetched as well as the user.
        assertEquals("020-8888-6666", MyApp.getSettingData().dinnerTelephone);
    }

    @Test
    public void tokenTheServerNoLongerKnowsOpensLogin() {
        // The server has never issued this token, so the splash screen has to treat it as invalid.
        PrefsUtils.putString(PreferenceKeys.accessTokenKey, "expired-token");
        follow(start(SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void noServerOffersReloadWhichTriesAgain() {
        PrefsUtils.putString(PreferenceKeys.accessTokenKey, "some-token");
        // A one-element array lets the lambda pass the activity out.
        SplashActivity[] splash = new SplashActivity[1];
        withServerDown(() -> {
            splash[0] = start(SplashActivity.class);
            // The wait happens while the server is down, so the dialog comes from the failed
            // request.
            idleUntil("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.hint_may_network_disconnect), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the fresh server doesn't know the token, so the answer that now arrives leads to login
        follow(splash[0], LoginActivity.class);
    }
}
