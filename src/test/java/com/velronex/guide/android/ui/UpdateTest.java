/*
 * Tests the automatic APK download on the main screen. setUp stores the download type and sets the
 * active network. When the rule allows it and the server's androidVersion is newer, the APK is
 * saved to the external cache and its path is stored in preferences. The next main screen then
 * offers to install it with a view intent. The second test runs three cases in which nothing may
 * be stored and no offer may appear.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.util.PrefsUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UpdateTest extends AppTestBase {

    /**
     * The tests pass 0 for the Wi-Fi-only rule and 1 for never. network is a ConnectivityManager
     * type such as TYPE_WIFI or TYPE_MOBILE.
     */
    private static void setUp(int downloadType, int network) throws Exception {
        PrefsUtils.putInt(PreferenceKeys.autoDownloadTypeKey, downloadType);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as available and connected, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String storedApk() {
        // An empty path means no APK has been downloaded.
        return PrefsUtils.getString(PreferenceKeys.newVersionApkFileKey, "");
    }

    @Test
    public void onlyWifiDownloadsTheNewerApkAndTheNextStartInstallsIt() throws Exception {
        signIn("13800000000");
        setUp(0, ConnectivityManager.TYPE_WIFI);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The download finishes off the main flow, so this polls until its path is stored.
        idleUntil("apk download", () -> !storedApk().isEmpty());
        File apk = new File(storedApk());
        // The file name carries the server's version, 1.1 here.
        assertEquals(new File(first.get().getExternalCacheDir(), "velronex_guide_1.1.apk"), apk);
        try (ZipFile zip = new ZipFile(apk)) { // the stub's whole apk: a zip naming the file and version
            String content = new String(zip.getInputStream(zip.getEntry("stub-apk.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(content, content.contains("app-1.1.apk") && content.contains("androidVersion: 1.1"));
        }
        // The first screen is destroyed, so the next one is a fresh start that must find the
        // stored file.
        first.pause().stop().destroy();

        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog is read right after setup, so the offer is made as the screen starts.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.found_new_version, "1.1"), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(next.get());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The APK MIME type, together with the file Uri as data, lets a package installer handle
        // the intent.
        assertEquals("application/vnd.android.package-archive", install.getType());
        next.pause().stop().destroy();
    }

    @Test
    public void nothingIsDownloadedWithNeverOffWifiOrTheSameVersion() throws Exception {
        signIn("13800000000");
        // Case 0 pairs never with Wi-Fi. Case 1 pairs Wi-Fi only with mobile data. Case 2 pairs
        // Wi-Fi only with Wi-Fi, but the version is lowered to "1.0".
        for (int i = 0; i < 3; i++) {
            setUp(i == 0 ? 1 : 0, i == 1 ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI);
            if (i == 2) {
                // This changes the in-memory settings after sign-in and before main starts, so the
                // server's version no longer looks newer.
                MyApp.getSettingData().androidVersion = "1.0";
            }
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Nothing signals that no download will happen, so the looper is idled 30 times with
            // 50 ms sleeps, about 1.5 s in all.
            for (int wait = 0; wait < 30; wait++) { // time for a download to land, were one started
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            main.pause().stop().destroy();
            assertEquals("case " + i, "", storedApk());
        }
        // None of the three cases may have offered an install either.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
