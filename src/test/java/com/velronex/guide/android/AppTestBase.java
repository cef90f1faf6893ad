package com.velronex.guide.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.request.RegisterData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub API server, started once in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "123456";

    protected static StubServer server;

    private static final AtomicInteger phones = new AtomicInteger();

    @Before
    public void pointAppAtStubServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("api.base.url", server.baseUrl());
        MyApp.setUserData(null);
    }

    /** Runs the steps with no server answering, then starts a fresh one on the same port. */
    protected static void withServerDown(Runnable steps) {
        int port = server.getPort();
        server.stop();
        try {
            steps.run();
        } finally {
            server = StubServer.start(port);
        }
    }

    /** The device's media scanner, which Android asks to scan a camera's output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static void installMediaScanner() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaScanner.class).create(media);
    }

    /** Writes a picture of one colour, as the camera or the gallery would hand it over. */
    protected static void writePng(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Idles the main looper until the condition holds, as answers arrive from the server. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the activity to start the next screen, checks its class and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String string(int id, Object... args) {
        return MyApp.getContext().getString(id, args);
    }

    /** Asks the server for an SMS code and reads it, as the user reads the SMS. */
    protected static String requestCode(String phone) throws IOException {
        MyApp.getApiService().getVerificationCode(phone).execute();
        return server.lastCode(phone);
    }

    /** Registers a fresh active account with PASSWORD and returns its phone. */
    protected static String newAccount() throws IOException {
        String phone = String.format("139%08d", phones.incrementAndGet());
        BaseResponse<UserData> response = MyApp.getApiService()
                .register(new RegisterData("测试导游", phone, PASSWORD, requestCode(phone), "")).execute().body();
        assertEquals(0, response.code);
        return phone;
    }

    /** Signs in as the app does after a login: stores the user, then loads the settings. */
    protected static UserData signIn(String phone) throws IOException {
        BaseResponse<UserData> response = MyApp.getApiService().passwordLogin(phone, PASSWORD).execute().body();
        assertNotNull(response.data);
        AppHelper.saveUser(response.data);
        MyApp.setSettingData(null);
        AppHelper.fetchSettings(response.data.accessToken, null);
        idleUntil("settings", () -> MyApp.getSettingData() != null);
        return response.data;
    }
}
