/*
 * Robolectric tests of the home tab's article list. The list loads more pages as it scrolls,
 * refreshes on a pull or on a tap of its own tab, and opens an article in a web view. A refresh
 * that is already running must not be doubled by a second tap.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.ui.activity.HomeDetailActivity;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.fragment.HomeFragment;

import org.junit.Test;

public class HomeTest extends TabTestBase {

    @Test
    public void articlesPageUntilAShortPageAndOpen() throws Exception {
        MainActivity a = startMain("13800000000");
        tapTab(a, 0);
        View home = tab(a, HomeFragment.class);
        RecyclerView list = home.findViewById(R.id.rv_list);
        // A first page holds 6 rows; scrolling loads 12, then 14, and that short last page shows
        // the end footer.
        idleUntil("first page", () -> items(list) == 6);
        assertFalse(endShown(list));
        scrollUntil(list, 12);
        scrollUntil(list, 14);
        assertTrue(endShown(list));
        // a refresh that fails keeps the shown pages: load more finds nothing after them
        pullWithServerDown(home);
        signIn("13800000000");
        tapEnd(list);
        idleUntil("end", () -> endShown(list));
        // Still 14 rows, so load more added neither new rows nor copies.
        assertEquals(14, items(list));

        pullToRefresh(home);
        // A successful refresh goes back to the first page of 6.
        idleUntil("first page again", () -> items(list) == 6);

        View first = row(list, R.id.tv, "导游带团用餐须知");
        first.performClick();
        HomeDetailActivity detail = follow(a, HomeDetailActivity.class);
        assertEquals("导游带团用餐须知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The article URL is built from the local test server's port, with article 1 as the first
        // row.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/articles/1.html",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aSecondTapWhileTheTabRefreshesSendsNoSecondRequest() throws Exception {
        MainActivity a = startMain("13800000000");
        View home = tab(a, HomeFragment.class);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeLayout);
        RecyclerView list = home.findViewById(R.id.rv_list);
        idleUntil("first page", () -> items(list) == 6 && !swipe.isRefreshing());
        tapTab(a, 0);
        assertTrue(swipe.isRefreshing());
        tapTab(a, 0);
        idleUntil("refreshed", () -> !swipe.isRefreshing());
        // one refresh answered, so load more goes on with page 2
        scrollUntil(list, 12);
    }
}
