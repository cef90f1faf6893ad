/*
 * Exercises the settings screen. It checks the version label, and the auto-download choice made on
 * a sub-screen, whose result is fed back by hand and which later instances read back from storage.
 * It also checks logout, which clears the in-memory user and the stored token, opens login in a
 * cleared task, and ends the session at the server asynchronously.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.ui.activity.DownloadApkSettingActivity;
import com.velronex.guide.android.ui.activity.LoginActivity;
import com.velronex.guide.android.ui.activity.SettingActivity;
import com.velronex.guide.android.util.PrefsUtils;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends AppTestBase {

    @Test
    public void showsVersionAndKeepsTheChosenDownloadType() throws Exception {
        signIn("13800000000");
        SettingActivity setting = start(SettingActivity.class);
        assertEquals("1.0", text(setting, R.id.tv_version));
        // Nothing has been chosen yet, so the label reads as never.
        assertEquals(string(R.string.never), text(setting, R.id.tv_download_type));

        setting.findViewById(R.id.layout_apk_download).performClick();
        Intent open = nextStarted(setting);
        DownloadApkSettingActivity choose = Robolectric.buildActivity(DownloadApkSettingActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, choose.findViewById(R.id.iv_never).getVisibility());
        choose.findViewById(R.id.layout_only_wifi).performClick();
        // Tapping an option finishes the chooser at once. Its result is then passed to the
        // settings screen by hand.
        assertTrue(choose.isFinishing());
        shadowOf(setting).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(string(R.string.only_wifi), text(setting, R.id.tv_download_type));

        // Fresh instances of both screens still show Wi-Fi only, so the choice was stored and not
        // just returned.
        assertEquals(string(R.string.only_wifi), text(start(SettingActivity.class), R.id.tv_download_type));
        assertEquals(View.VISIBLE, start(DownloadApkSettingActivity.class).findViewById(R.id.iv_only_wifi).getVisibility());
    }

    @Test
    public void logoutTellsTheServerAndLeavesOnlyTheLoginScreen() throws Exception {
        String token = signIn("13800000000").accessToken;
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();

        Intent login = nextStarted(setting);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags and comparing makes the test fail if either one is missing.
        // Together they leave login as the only screen in the task.
        assertEquals(clearTask, login.getFlags() & clearTask);
        assertTrue(setting.isFinishing());
        assertNull(MyApp.getUserData());
        // The default here is null, so getting "" back means the token was overwritten with an
        // empty string rather than removed.
        assertEquals("", PrefsUtils.getString(PreferenceKeys.accessTokenKey, null));
        // The server-side logout completes later, so this polls the user lookup with the old token
        // until it answers code 1009. An IOException becomes an AssertionError because the lambda
        // cannot throw checked exceptions.
        idleUntil("logout at the server", () -> {
            try {
                return MyApp.getApiService().getUserData(token).execute().body().code == 1009;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
