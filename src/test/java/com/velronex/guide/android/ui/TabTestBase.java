package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.request.AddOrderData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.fragment.OrderFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Main screen helpers for the tab tests: start signed in, tabs, lists, orders booked through the API. */
abstract class TabTestBase extends AppTestBase {
    private ActivityController<MainActivity> main;

    /** Signs in and starts the main screen. The last one is destroyed, so its fragments leave EventBus. */
    protected MainActivity startMain(String phone) throws IOException {
        closeMain();
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    protected static void tapTab(MainActivity a, int position) {
        ((ViewGroup) a.findViewById(R.id.bbl)).getChildAt(position).performClick();
    }

    protected static View tab(MainActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The orders list once its first load is over, so that a later refresh is the only one. */
    protected static RecyclerView orders(MainActivity a) {
        View orders = tab(a, OrderFragment.class);
        idleUntil("first orders load", () -> !((SwipeRefreshLayout) orders.findViewById(R.id.swipeLayout)).isRefreshing());
        return orders.findViewById(R.id.rv_list);
    }

    /** Items in the list, the load-more footer left out. */
    protected static int items(RecyclerView list) {
        int n = 0;
        while (((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(n) != null) {
            n++;
        }
        return n;
    }

    /** The user scrolls to the bottom, again and again, until the list holds count items. */
    protected static void scrollUntil(RecyclerView list, int count) {
        idleUntil(count + " items", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return items(list) == count;
        });
    }

    /** Whether the footer, scrolled into view, says that the list has ended. */
    protected static boolean endShown(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("scroll", () -> true);
        View end = list.findViewById(R.id.load_more_load_end_view);
        return end != null && end.isShown();
    }

    /**
     * The user scrolls the list to its top and pulls it down. Robolectric plays the spinner's
     * animation but never calls the view's onAnimationEnd, where SwipeRefreshLayout tells its
     * listener; so this tells it, as the widget does once the spinner has settled.
     */
    protected static void pullToRefresh(View root) throws ReflectiveOperationException {
        ((RecyclerView) root.findViewById(R.id.rv_list)).scrollToPosition(0);
        idleUntil("scroll", () -> true);
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * The user pulls the list down while no server answers, and is told of the network error. The
     * server that comes back is a fresh one: the seed account signs in again.
     */
    protected static void pullWithServerDown(View root) {
        withServerDown(() -> {
            try {
                pullToRefresh(root);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            waitForToast(string(R.string.hint_network_error_retry));
        });
    }

    /** The user scrolls down to the footer, which says that the list has ended, and taps it. */
    protected static void tapEnd(RecyclerView list) {
        assertTrue(endShown(list));
        ((View) list.findViewById(R.id.load_more_load_end_view).getParent()).performClick();
    }

    /** The row whose view textId shows text, scrolled into view; or null. */
    protected static View row(RecyclerView list, int textId, String text) {
        for (int p = 0; p < items(list); p++) {
            list.scrollToPosition(p);
            idleUntil("scroll", () -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            TextView tv = holder == null ? null : holder.itemView.findViewById(textId);
            if (tv != null && text.equals(tv.getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Midnight, days from today. */
    protected static long day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** Books for the signed-in user through the API: lunch (1) or dinner (2), days from today. */
    protected static OrderData order(int days, int dinnerType) throws IOException {
        AddOrderData data = new AddOrderData();
        data.travalAgency = "远山旅行社";
        data.arriveDate = day(days);
        data.dinnerType = dinnerType;
        data.peopleNum = 8;
        data.standar = 50;
        BaseResponse<OrderData> r = MyApp.getApiService().addOrder(MyApp.getUserData().accessToken, data).execute().body();
        assertEquals(0, r.code);
        return r.data;
    }
}
