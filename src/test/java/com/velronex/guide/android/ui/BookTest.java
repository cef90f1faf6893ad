/*
 * Robolectric tests of the booking form, where an agency, a date, a meal type, a head count and a
 * standard are chosen through dialogs and then submitted. openBook must run first, because it sets
 * the activity and form view that every helper reads. The helpers drive the dialogs the form
 * opens, and submitExpecting tells a refusal toast apart from a move to the orders tab. The tests
 * cover a successful order and what the form keeps afterwards, the order in which missing fields
 * are refused, out-of-range input, and the date window and same-day meal cut-offs, which depend on
 * the wall clock.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.fragment.BookFragment;
import com.velronex.guide.android.util.ValidatorUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookTest extends TabTestBase {
    /**
     * Set by openBook and read by every helper below; both stay null until openBook runs.
     */
    private MainActivity a;
    private View book;

    /**
     * Starts the main screen signed in as phone, calls orders once, taps tab 1 and keeps the
     * booking form's view. Calling it again replaces both fields, which the first test uses to
     * check that the agency survives a new main screen.
     */
    private void openBook(String phone) throws Exception {
        a = startMain(phone);
        orders(a);
        tapTab(a, 1);
        book = tab(a, BookFragment.class);
    }

    /**
     * Returns the shown text of a form view; a view that is not a TextView makes the cast throw.
     */
    private String text(int id) {
        return ((TextView) book.findViewById(id)).getText().toString();
    }

    /** Taps the field and picks the item of its choice dialog, then its confirm button. */
    private void choose(int field, int item) {
        book.findViewById(field).performClick();
        // Takes the newest dialog, so the field's click must have shown one, or an older dialog
        // would be driven instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Types into the input dialog that is open and confirms; returns the dialog. */
    private static AlertDialog type(String input) {
        // Works on whichever dialog is newest, so callers click the field that opens the input
        // dialog first. Callers read isShowing on the result: a dialog still showing means the
        // input was refused.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    /**
     * The picker is a fragment tagged DatePickerDialog and can appear after the click returns, so
     * it is looked up until found. The one-slot array lets the lambda hand the found picker out.
     */
    private DatePickerDialog openPicker() {
        book.findViewById(R.id.layout_meal_time).performClick();
        DatePickerDialog[] picker = new DatePickerDialog[1];
        idleUntil("date picker", () -> (picker[0] = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("DatePickerDialog")) != null);
        return picker[0];
    }

    /**
     * days counts from today, with 0 for today and 1 for tomorrow; the year, month and day of
     * day(days) are fed to the picker as a tap would, and OK confirms the choice.
     */
    private void pickDate(int days) {
        DatePickerDialog picker = openPicker();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day(days));
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Submits; a refusal shows the message as a new toast, an accepted order opens the orders tab. */
    private void submitExpecting(String refusal) {
        // Counting toasts first keeps an earlier toast with the same text from passing as this
        // refusal.
        int toasts = ShadowToast.shownToastCount();
        book.findViewById(R.id.btn_submit).performClick();
        ViewPager pager = a.findViewById(R.id.vp_content);
        // A null refusal means the order is accepted, so the pager must reach position 2.
        if (refusal == null) {
            idleUntil("orders tab", () -> pager.getCurrentItem() == 2);
        } else {
            idleUntil("toast " + refusal, () -> ShadowToast.shownToastCount() > toasts
                    && refusal.equals(ShadowToast.getTextOfLatestToast()));
            // A refused submit must leave the pager on the booking tab, position 1.
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void bookingGoesToTheOrdersTab() throws Exception {
        String phone = newAccount();
        openBook(phone);
        choose(R.id.layout_travel, 1);
        pickDate(1);
        choose(R.id.layout_meal_type, 1);
        book.findViewById(R.id.layout_meal_people).performClick();
        // 12 people is accepted, so the input dialog closes.
        assertFalse(type("12").isShowing());
        choose(R.id.layout_meal_standard, 2);
        assertEquals("远山旅行社", text(R.id.tv_travel_name));
        assertEquals(ValidatorUtils.formatDate(day(1)), text(R.id.tv_meal_time));
        assertEquals("晚餐", text(R.id.tv_meal_type));
        assertEquals("12", text(R.id.tv_meal_people));
        assertEquals("80元", text(R.id.tv_meal_standard));

        submitExpecting(null);
        assertTrue(((ViewGroup) a.findViewById(R.id.bbl)).getChildAt(2).isSelected());
        RecyclerView list = orders(a);
        idleUntil("the order", () -> row(list, R.id.tv_travel_agency, "远山旅行社") != null);
        View row = row(list, R.id.tv_travel_agency, "远山旅行社");
        assertEquals(ValidatorUtils.formatDate(day(1)) + " 晚餐", ((TextView) row.findViewById(R.id.tv_arrive_time)).getText().toString());
        assertEquals("12", ((TextView) row.findViewById(R.id.tv_meals_people)).getText().toString());
        assertEquals("80", ((TextView) row.findViewById(R.id.tv_meals_standard)).getText().toString());

        // the form is empty again but for the agency, which the next order keeps
        assertEquals("远山旅行社", text(R.id.tv_travel_name));
        // Joining the four fields checks in one assertion that all of them are empty.
        assertEquals("", text(R.id.tv_meal_time) + text(R.id.tv_meal_type) + text(R.id.tv_meal_people) + text(R.id.tv_meal_standard));
        // Going back to the form with only the agency set, the submit is refused for the missing
        // date, the second check in order.
        tapTab(a, 1);
        submitExpecting(string(R.string.hint_book_date_none));

        // A new main screen for the same phone still shows the agency.
        openBook(phone);
        assertEquals("远山旅行社", text(R.id.tv_travel_name));
    }

    @Test
    public void refusesMissingFieldsInFormOrderAndBadInput() throws Exception {
        openBook(newAccount());
        submitExpecting(string(R.string.hint_book_travel_none));
        choose(R.id.layout_travel, 0);
        submitExpecting(string(R.string.hint_book_date_none));
        pickDate(2);
        submitExpecting(string(R.string.hint_book_time_none));
        choose(R.id.layout_meal_type, 0);
        submitExpecting(string(R.string.hint_book_people_none));

        book.findViewById(R.id.layout_meal_people).performClick();
        // An empty value, 0, 501 and a ten-digit number each add exactly one toast and leave the
        // dialog open; 500 is then accepted as the upper bound.
        for (String bad : new String[] {"", "0", "501", "9999999999"}) {
            int toasts = ShadowToast.shownToastCount();
            assertTrue(bad, type(bad).isShowing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(string(R.string.hint_book_people_input), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(type("500").isShowing());
        assertEquals("500", text(R.id.tv_meal_people));
        submitExpecting(string(R.string.hint_book_standard_none));

        // the last standard, "other", takes a typed amount
        book.findViewById(R.id.layout_meal_standard).performClick();
        // The list dialog is kept so that the test can check it closes once the typed amount is
        // accepted.
        AlertDialog standards = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(standards).clickOnItem(4);
        // Item 4 opens an amount dialog on top of the list; 0 is refused with its own hint, and 88
        // closes both dialogs and is shown as 88元.
        assertTrue(type("0").isShowing());
        assertEquals(string(R.string.hint_book_standard_input), ShadowToast.getTextOfLatestToast());
        assertFalse(type("88").isShowing());
        assertFalse(standards.isShowing());
        assertEquals("88元", text(R.id.tv_meal_standard));
    }

    @Test
    public void bookingWindowAndTodaysCutOffs() throws Exception {
        openBook(newAccount());
        DatePickerDialog picker = openPicker();
        // At hour 16 or later the first allowed day moves to tomorrow; the last allowed day is two
        // days ahead in either case.
        boolean afterFour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 16;
        assertEquals(ValidatorUtils.formatDate(day(afterFour ? 1 : 0)), ValidatorUtils.formatDate(picker.getMinDate().getTimeInMillis()));
        assertEquals(ValidatorUtils.formatDate(day(2)), ValidatorUtils.formatDate(picker.getMaxDate().getTimeInMillis()));
        // Closes this picker before pickDate opens the picker again.
        picker.getDialog().cancel();

        // today's lunch: refused after 10:00, and the whole day after 16:00 (a form filled earlier)
        pickDate(0);
        choose(R.id.layout_travel, 0);
        choose(R.id.layout_meal_type, 0);
        book.findViewById(R.id.layout_meal_people).performClick();
        type("10");
        choose(R.id.layout_meal_standard, 0);
        long now = System.currentTimeMillis();
        // Worked example: at 11:30, now is past day(0) plus 10 hours but not plus 16, so the lunch
        // refusal is expected; at 09:00 lunch is null and the order goes through.
        String lunch = now > day(0) + 16 * 3600_000L ? string(R.string.hint_can_not_book)
                : now > day(0) + 10 * 3600_000L ? string(R.string.hint_can_not_book_lunch) : null;
        submitExpecting(lunch);
        // Only after a refusal: the meal type is switched to item 1, which succeeds unless 16:00
        // has passed, with the clock read again.
        if (lunch != null) {
            choose(R.id.layout_meal_type, 1);
            now = System.currentTimeMillis();
            submitExpecting(now > day(0) + 16 * 3600_000L ? string(R.string.hint_can_not_book) : null);
        }
    }
}
