/*
 * Drives the registration screen against the test server under Robolectric. The attachGuideCard
 * helper walks the guide card screen through either the camera or the gallery, waits for its
 * upload, and hands that screen's result back to the register screen. The tests then fill in the
 * form. One test follows the successful path and checks that an access token is stored. The other
 * presses submit after each field in turn to pin down the order of the validation toasts, and ends
 * on a phone that already has an account.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.ui.activity.RegisterActivity;
import com.velronex.guide.android.ui.activity.ReportGuideCardDemoActivity;
import com.velronex.guide.android.ui.activity.UserProtocolActivity;
import com.velronex.guide.android.util.PrefsUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    /** Takes the guide card photo with the camera (or picks it), and hands the upload back. */
    private static void attachGuideCard(RegisterActivity register, boolean camera) throws IOException {
        installMediaScanner();
        register.findViewById(R.id.image_button_add).performClick();
        // The card screen is built from the very intent the register screen started, so it sees
        // the same extras. The same intent is later used to route the card screen's result back.
        Intent cardIntent = nextStarted(register);
        ActivityController<ReportGuideCardDemoActivity> cardScreen =
                Robolectric.buildActivity(ReportGuideCardDemoActivity.class, cardIntent).setup();
        ReportGuideCardDemoActivity card = cardScreen.get();
        card.findViewById(R.id.btn_report).performClick();
        // Item 0 of the chooser is the camera and item 1 is the gallery, as the asserts on the
        // resulting action confirm.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // No camera app runs here, so the test writes a blue PNG itself at the output path
            // named in the capture intent.
            writePng(new File(output.getPath()), Color.BLUE);
            // the system recreates the screen while the camera is open
            card = cardScreen.recreate().get();
            // The recreated instance gets the result with request code 1 and a null intent, as a
            // camera returns it. It therefore has to find the photo from the output path alone.
            shadowOf(card).callOnActivityResult(1, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File picked = new File(card.getCacheDir(), "picked.png");
            writePng(picked, Color.BLUE);
            // receiveResult matches the result to the pick intent, so the card screen treats it as
            // the answer to its own request.
            shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // cardScreen.get() gives the current instance on both paths, including after recreation.
        // The card screen finishes itself once the upload is done.
        idleUntil("upload", cardScreen.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // This forwarded result is what enables submit and hides the add button, as the first test
        // checks.
        shadowOf(register).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(card).getResultIntent());
    }

    @Test
    public void registersWithGuideCardPhotoAndStoresToken() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // Submit stays disabled until a guide card photo has been attached.
        assertFalse(register.findViewById(R.id.btn_submit).isEnabled());
        attachGuideCard(register, true);
        assertTrue(register.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.INVISIBLE, register.findViewById(R.id.image_button_add).getVisibility());

        register.findViewById(R.id.tv_user_protocol).performClick();
        UserProtocolActivity protocol = follow(register, UserProtocolActivity.class);
        assertEquals(string(R.string.velronex_user_protocol_url),
                shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());

        String phone = "13600000001";
        type(register, R.id.etName, "新导游");
        type(register, R.id.etPassword, PASSWORD);
        type(register, R.id.etPhone, phone);
        register.findViewById(R.id.tv_get_code).performClick();
        // The code is read back from the test server rather than from an SMS, once the server has
        // issued one for this phone.
        idleUntil("SMS code", () -> server.lastCode(phone) != null);
        type(register, R.id.etCode, server.lastCode(phone));
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_register_succeed));
        // A non-empty token in preferences shows that the new session was saved.
        assertFalse(PrefsUtils.getString(PreferenceKeys.accessTokenKey, "").isEmpty());
    }

    @Test
    public void checksEachFieldInOrderAndReportsAPhoneAlreadyRegistered() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        attachGuideCard(register, false);
        View submit = register.findViewById(R.id.btn_submit);
        submit.performClick();
        // With the photo attached but nothing typed, the name check fires first.
        assertEquals(string(R.string.hint_name), ShadowToast.getTextOfLatestToast());
        type(register, R.id.etName, "新导游");
        submit.performClick();
        assertEquals(string(R.string.hint_password), ShadowToast.getTextOfLatestToast());
        type(register, R.id.etPassword, PASSWORD);
        // A ten-digit number, so the phone check rejects it before the code is asked for.
        type(register, R.id.etPhone, "2380000000");
        submit.performClick();
        assertEquals(string(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        // The phone from newAccount already has an account, which is why the final submit ends
        // with the already-registered toast.
        String phone = newAccount();
        type(register, R.id.etPhone, phone);
        submit.performClick();
        assertEquals(string(R.string.hint_verification_code), ShadowToast.getTextOfLatestToast());
        type(register, R.id.etCode, requestCode(phone));
        submit.performClick();
        // The agreement box is checked last, after every text field.
        assertEquals(string(R.string.hint_check_agree), ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        submit.performClick();
        // Only now does the request reach the server, whose answer arrives later; hence
        // waitForToast instead of reading the latest toast.
        waitForToast(string(R.string.hint_phone_already_reg));
    }
}
