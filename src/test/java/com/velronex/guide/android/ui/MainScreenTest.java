/*
 * A Robolectric test that the bottom bar, the pager and the status bar colour stay in step. The
 * tab can be reached by swiping the pager or by tapping the bar. Entering the orders tab either
 * way refreshes its list.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.velronex.guide.android.R;
import com.velronex.guide.android.ui.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;

public class MainScreenTest extends TabTestBase {

    /**
     * Exactly one of the four bar items is selected, the pager shows the same position, and the
     * status bar has the given colour resource.
     */
    private static void assertTab(MainActivity a, int position, int statusBarColor) {
        ViewGroup bar = a.findViewById(R.id.bbl);
        for (int i = 0; i < 4; i++) {
            assertEquals("item " + i, i == position, bar.getChildAt(i).isSelected());
        }
        assertEquals(position, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(a.getResources().getColor(statusBarColor), a.getWindow().getStatusBarColor());
    }

    @Test
    public void tabsFollowTheBarAndThePager() throws Exception {
        MainActivity a = startMain(newAccount());
        assertTab(a, 3, R.color.velronex);
        RecyclerView list = orders(a);
        // This order is made after the list has loaded, so it appears only if entering the tab
        // refreshes the list.
        order(1, 2);

        // the user swipes to the orders tab; the pager scrolls as frames are drawn
        ((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(2, true);
        // Drawing the decor view on each 16 ms frame, 60 times or about one second, lets the
        // smooth scroll run to its end.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(screen);
        }
        assertTab(a, 2, R.color.colorPrimaryDark);
        idleUntil("the swiped-to tab refreshed", () -> items(list) == 1);

        tapTab(a, 3);
        assertTab(a, 3, R.color.velronex);
        order(2, 1);
        tapTab(a, 2);
        assertTab(a, 2, R.color.colorPrimaryDark);
        idleUntil("the tapped tab refreshed", () -> items(list) == 2);
    }
}
