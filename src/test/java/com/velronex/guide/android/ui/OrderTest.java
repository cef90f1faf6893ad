/*
 * Robolectric tests of the orders tab. They cover which rows may be cancelled under the meal
 * deadlines, cancelling through a confirm dialog, calling the restaurant, and a list that
 * refreshes over the last fifteen days and then ends. Orders are made with order(day, meal) before
 * the tab is opened, so opening it must refresh the list. start must run first, since it sets the
 * two fields the helpers read.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.request.CancelOrderData;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.PhoneFeedbackActivity;
import com.velronex.guide.android.ui.fragment.OrderFragment;
import com.velronex.guide.android.util.ValidatorUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderTest extends TabTestBase {
    private MainActivity a;
    private RecyclerView list;

    /** A new account's main screen, its orders list loaded once (empty). */
    private void start() throws Exception {
        a = startMain(newAccount());
        list = orders(a);
    }

    /** The user opens the orders tab, which refreshes. */
    private void openOrders(int count) {
        tapTab(a, 2);
        idleUntil(count + " orders", () -> items(list) == count);
    }

    /**
     * Finds the row by order number, so the order of rows does not matter; a missing row makes the
     * lookup throw.
     */
    private Button cancelButton(OrderData order) {
        return row(list, R.id.tv_order_no, order.orderNo).findViewById(R.id.btn_cancel);
    }

    @Test
    public void cancelBeforeTheDeadlineAndCallTheRestaurant() throws Exception {
        start();
        OrderData tomorrow = order(1, 2);
        OrderData yesterday = order(-1, 1);
        openOrders(2);
        // An order dated yesterday cannot be cancelled.
        assertFalse(cancelButton(yesterday).isEnabled());
        Button cancel = cancelButton(tomorrow);
        assertEquals(string(R.string.cancel_order), cancel.getText().toString());

        cancel.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.hint_cancel_order), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the server confirms, the button is disabled and relabelled.
        idleUntil("cancelled", () -> !cancel.isEnabled());
        assertEquals(string(R.string.cancelled), cancel.getText().toString());
        // Fetched over the widest time range: the cancelled order must have status -1 and every
        // other order 0.
        for (OrderData o : MyApp.getApiService().fetchOrders(MyApp.getUserData().accessToken, 0, Long.MAX_VALUE).execute().body().data) {
            assertEquals(o.orderNo, o.orderNo.equals(tomorrow.orderNo) ? -1 : 0, o.status);
        }

        // The row's contact link opens the phone screen with the restaurant's number instead of
        // the service number.
        row(list, R.id.tv_order_no, tomorrow.orderNo).findViewById(R.id.layout_contact_shopper).performClick();
        PhoneFeedbackActivity feedback = follow(a, PhoneFeedbackActivity.class);
        Button call = feedback.findViewById(R.id.btn_phone_call);
        assertEquals("020-8888-6666", call.getText().toString());
        call.performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-8888-6666", dial.getDataString());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void cancelButtonFollowsTheMealDeadlines() throws Exception {
        start();
        OrderData todaysLunch = order(0, 1);
        OrderData todaysDinner = order(0, 2);
        OrderData tomorrowsLunch = order(1, 1);
        OrderData yesterdaysDinner = order(-1, 2);
        OrderData unknownMeal = order(1, 3);
        OrderData cancelled = order(1, 2);
        // Cancelled through the API before the list loads, so its row starts disabled.
        assertEquals(0, MyApp.getApiService().cancelOrder(MyApp.getUserData().accessToken,
                new CancelOrderData(cancelled.orderNo)).execute().body().code);
        // Worked example: at 12:00, today's lunch is past its 10:00 cut-off and disabled, while
        // today's dinner is before 16:00 and enabled.
        long now = System.currentTimeMillis();
        openOrders(6);

        assertEquals(now <= day(0) + 10 * 3600_000L, cancelButton(todaysLunch).isEnabled());
        assertEquals(now <= day(0) + 16 * 3600_000L, cancelButton(todaysDinner).isEnabled());
        assertTrue(cancelButton(tomorrowsLunch).isEnabled());
        assertFalse(cancelButton(yesterdaysDinner).isEnabled());
        assertFalse(cancelButton(unknownMeal).isEnabled());
        // An order with meal code 3 is shown with the same meal text as code 2, but it cannot be
        // cancelled.
        assertEquals(ValidatorUtils.formatDate(day(1)) + " 晚餐", ((TextView) row(list, R.id.tv_order_no, unknownMeal.orderNo)
                .findViewById(R.id.tv_arrive_time)).getText().toString());
        assertFalse(cancelButton(cancelled).isEnabled());
        assertEquals(string(R.string.cancelled), cancelButton(cancelled).getText().toString());
    }

    @Test
    public void refreshCoversTheLastFifteenDaysAndLoadMoreThenEnds() throws Exception {
        start();
        order(1, 2);
        openOrders(1);
        // the refresh spent the 15-day budget: the footer ends the list without asking the server
        assertTrue(endShown(list));

        // A new order is not fetched by load more once the list has ended; only a pull to refresh
        // brings it, as the first row.
        OrderData later = order(2, 1);
        tapEnd(list);
        assertTrue(endShown(list));
        assertEquals(1, items(list));

        pullToRefresh(tab(a, OrderFragment.class));
        idleUntil("both orders", () -> items(list) == 2);
        assertEquals(later.orderNo, ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_no)).getText().toString());

        // a refresh that fails keeps the list's window: load more still ends and adds no copies
        pullWithServerDown(tab(a, OrderFragment.class));
        tapEnd(list);
        assertTrue(endShown(list));
        assertEquals(2, items(list));
    }
}
