/*
 * Robolectric tests of the profile tab. They check the name, phone and avatar, today's and
 * yesterday's coin totals, the records screen each total opens with its paging, and a refresh the
 * server refuses. Records screens are reached by tapping a total and following the started
 * activity.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.VelronexCoinActivity;
import com.velronex.guide.android.ui.fragment.MineFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;

public class MineTest extends TabTestBase {

    /**
     * Reads a TextView under any root, including an activity's decor view, since the records
     * screens are activities.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the profile image up in the tab's view on each call.
     */
    private static ImageView avatar(MainActivity a) {
        return tab(a, MineFragment.class).findViewById(R.id.image_profile);
    }

    @Test
    public void profileCoinsAndEachDaysRecords() throws Exception {
        MainActivity a = startMain("13800000000");
        View mine = tab(a, MineFragment.class);
        assertEquals("张伟 DY10001", text(mine, R.id.tv_name));
        assertEquals("手机号：13800000000", text(mine, R.id.tv_phone));
        // Before any upload, the avatar is drawn from the profile_header resource.
        assertEquals(R.mipmap.profile_header, shadowOf(avatar(a).getDrawable()).getCreatedFromResId());
        // 58.5+120+35+88+42.5+66+150+29.5+75+100 today, 80+45.5+120+60 yesterday; fractions dropped
        idleUntil("coins", () -> "764".equals(text(mine, R.id.tv_today_integration))
                && "305".equals(text(mine, R.id.tv_yesterday_integration)));

        mine.findViewById(R.id.layout_today_integration).performClick();
        VelronexCoinActivity today = follow(a, VelronexCoinActivity.class);
        assertEquals(string(R.string.today_integration), text(today.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView list = today.findViewById(R.id.rv_list);
        // Today's 10 records come as a page of 7 and then 3, after which the footer ends the list.
        idleUntil("first page", () -> items(list) == 7);
        View newest = list.getChildAt(0);
        assertEquals("用户 / IDM100301", text(newest, R.id.tv_user_id));
        assertEquals("100.0RM", text(newest, R.id.tv_contribution));
        scrollUntil(list, 10);
        assertTrue(endShown(list));
        // a refresh that fails keeps the shown pages: load more finds nothing after them
        pullWithServerDown(today.getWindow().getDecorView());
        signIn("13800000000");
        tapEnd(list);
        idleUntil("end", () -> endShown(list));
        // Still 10 rows, so the failed refresh kept them and nothing was added after them.
        assertEquals(10, items(list));
        pullToRefresh(today.getWindow().getDecorView());
        idleUntil("first page again", () -> items(list) == 7);

        mine.findViewById(R.id.layout_yesterday_integration).performClick();
        VelronexCoinActivity yesterday = follow(a, VelronexCoinActivity.class);
        assertEquals(string(R.string.yesterday_integration), text(yesterday.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView days = yesterday.findViewById(R.id.rv_list);
        idleUntil("yesterday's records", () -> items(days) == 4);
        // a first page shorter than 7 ends the list without a footer
        assertEquals(4, days.getAdapter().getItemCount());
    }

    @Test
    public void uploadedAvatarReplacesTheDefault() throws Exception {
        String phone = newAccount();
        signIn(phone);
        // The test image is uploaded through the app's own API service before the main screen
        // starts, so the first profile load already sees it.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("headImagePath", "a.png", RequestBody.create(MediaType.parse("image/png"), png)).build();
        // A body code of 0 marks a successful upload.
        assertEquals(0, MyApp.getApiService().uploadProfileImage(MyApp.getUserData().accessToken, body).execute().body().code);
        MainActivity a = startMain(phone);
        // the placeholder comes from the resource; the picture from the server does not
        idleUntil("avatar", () -> avatar(a).getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar(a).getDrawable()).getCreatedFromResId() == -1);
    }

    @Test
    public void aRefusedRefreshOfTheRecordsStopsTheSpinner() throws Exception {
        signIn("13800000000");
        // With a token the server rejects, the records refresh fails with an error-code toast, and
        // the spinner must stop anyway.
        MyApp.getUserData().accessToken = "expired";
        VelronexCoinActivity records = start(VelronexCoinActivity.class);
        waitForToast(string(R.string.hint_server_error_code, 1009));
        assertFalse(((SwipeRefreshLayout) records.findViewById(R.id.swipeLayout)).isRefreshing());
    }
}
