/*
 * Robolectric tests of the two feedback screens. Written feedback must be 1 to 200 characters long
 * before it reaches the test server's suggestions. Phone feedback shows a service number and dials
 * it. Both tests sign in first.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.MessageFeedbackActivity;
import com.velronex.guide.android.ui.activity.PhoneFeedbackActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FeedbackTest extends AppTestBase {

    /**
     * Builds a string of length copies of c; for example, text(3, 'x') gives "xxx".
     */
    private static String text(int length, char c) {
        char[] chars = new char[length];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void writtenFeedbackOf1To200CharsIsStoredAndCleared() throws Exception {
        signIn("13800000000");
        MessageFeedbackActivity activity = start(MessageFeedbackActivity.class);
        EditText field = activity.findViewById(R.id.etFeedback);
        String tooLong = text(201, '长');
        String longest = text(200, '好');

        // Three submits in a row: an empty field, 201 characters, then exactly 200. Each must show
        // its own toast.
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.empty_feedback));
        field.setText(tooLong);
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.exceed_feedback));
        // Refused text stays in the field so it can be edited.
        assertEquals(tooLong, field.getText().toString());
        field.setText(longest);
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_submit_succeed));

        // Only accepted text clears the field and reaches the server, and the 201-character text
        // never does.
        assertEquals("", field.getText().toString());
        assertTrue(server.suggestions().contains(longest));
        assertFalse(server.suggestions().contains(tooLong));
    }

    @Test
    public void phoneFeedbackDialsTheServicePhoneFromTheSettings() throws Exception {
        signIn("13800000000");
        // The activity is driven through its lifecycle by the controller and is torn down at the
        // end with pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_phone_feedback).performClick();
        PhoneFeedbackActivity feedback = follow(main.get(), PhoneFeedbackActivity.class);
        Button call = feedback.findViewById(R.id.btn_phone_call);
        assertEquals("400-800-1234", call.getText().toString());

        // The tap must start a dial intent for a tel: URI of the shown number and finish the
        // feedback screen.
        call.performClick();
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
        assertTrue(feedback.isFinishing());
        main.pause().stop().destroy();
    }
}
