/*
 * Checks how the settings fetched after a login are merged with the stored ones and saved again.
 * While the test server is down, a local HttpServer on its port answers with some fields empty.
 * fetch clears the in-memory settings, starts a fetch and waits until the app holds settings
 * again, so each call sees only the outcome of that fetch. A refused or failed fetch must then
 * yield the stored merge, or the resource defaults when nothing was stored.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.util.AppHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SettingsCacheTest extends AppTestBase {
    private static final String[] STUB_AGENCIES = {"晨光国际旅行社", "远山旅行社", "海风假期旅行社"};

    /** Fetches the settings as the app does after a login and returns what the app now uses. */
    private static SettingData fetch(String token) {
        // Clearing first means the wait below ends only when this fetch has set settings, never on
        // leftovers from an earlier one.
        MyApp.setSettingData(null);
        AppHelper.fetchSettings(token, null);
        idleUntil("settings", () -> MyApp.getSettingData() != null);
        return MyApp.getSettingData();
    }

    @Test
    public void emptyFieldsFromTheServerKeepTheStoredValuesAndTheMergeIsStored() throws Exception {
        String token = signIn("13800000000").accessToken;
        // A one-element array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        SettingData[] merged = new SettingData[1];
        withServerDown(() -> {
            try {
                // Binding the test server's port while that server is down lets the app reach this
                // one through its unchanged base URL. A backlog of 0 uses the system default.
                HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getPort()), 0);
                partial.createContext("/api/settings", exchange -> {
                    // The asserts below expect androidVersion to come through empty. They expect
                    // the empty telephone and the empty agency list to keep their stored values,
                    // and the two non-empty fields to replace theirs.
                    byte[] body = ("{\"code\":0,\"data\":{\"androidVersion\":\"\",\"velronexTelephone\":\"\","
                            + "\"dinnerTelephone\":\"020-1111-2222\",\"travalAgency\":[],\"dinnerStandar\":[40,60]}}")
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                partial.start();
                try {
                    merged[0] = fetch(token);
                } finally {
                    // stop(0) closes the socket without delay, freeing the port before
                    // withServerDown brings the real server back.
                    partial.stop(0);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // A refused fetch (unknown token) then shows what was stored.
        for (SettingData s : new SettingData[] {merged[0], fetch("no-such-token")}) {
            assertEquals("", s.androidVersion);
            assertEquals("400-800-1234", s.velronexTelephone);
            assertEquals("020-1111-2222", s.dinnerTelephone);
            assertArrayEquals(STUB_AGENCIES, s.travalAgency);
            assertArrayEquals(new int[] {40, 60}, s.dinnerStandar);
        }
    }

    @Test
    public void aFailedFetchFallsBackToStoredValuesOrTheDefaults() throws Exception {
        // Nothing has been stored before any sign-in, so a refused fetch falls back to the fixed
        // telephone default and the resource arrays.
        SettingData defaults = fetch("no-such-token");
        assertEquals("0000-0000000", defaults.velronexTelephone);
        assertEquals("0000-0000000", defaults.dinnerTelephone);
        assertArrayEquals(MyApp.getContext().getResources().getStringArray(R.array.travel_agency), defaults.travalAgency);
        assertArrayEquals(MyApp.getContext().getResources().getIntArray(R.array.dinner_standard), defaults.dinnerStandar);

        String token = signIn("13800000000").accessToken;
        SettingData[] stored = new SettingData[1];
        // With the server down, the fetch fails and the values stored at sign-in come back.
        withServerDown(() -> stored[0] = fetch(token));
        assertEquals("1.1", stored[0].androidVersion);
        assertEquals("400-800-1234", stored[0].velronexTelephone);
        assertEquals("020-8888-6666", stored[0].dinnerTelephone);
        assertArrayEquals(STUB_AGENCIES, stored[0].travalAgency);
        assertArrayEquals(new int[] {30, 50, 80, 100}, stored[0].dinnerStandar);
    }
}
