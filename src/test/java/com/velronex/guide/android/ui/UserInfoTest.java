/*
 * Tests the user info screen opened over the main screen. It covers a new avatar from the gallery
 * or the camera, a phone change, a password change, and binding and unbinding WeChat. Each test
 * checks the views on one or both screens, then asks the server through the API whether the change
 * took effect. Native graphics mode gives bitmaps real pixels, which showsRed and the upload check
 * read. openInfo fills the two controller fields that close tears down, so each test calls them as
 * a pair.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.ui.activity.ChangePasswordActivity;
import com.velronex.guide.android.ui.activity.ChangePhoneActivity;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.ui.activity.UserInfoActivity;
import com.velronex.guide.android.wxapi.WXEntryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AppTestBase {
    /**
     * An opaque ARGB colour, so the exact pixel comparison holds after a PNG round trip.
     */
    private static final int RED = 0xFFCC2233;

    private ActivityController<MainActivity> main;
    private ActivityController<UserInfoActivity> info;

    /** The mine tab, with the user info screen opened over it. */
    private UserInfoActivity openInfo(String phone) throws Exception {
        signIn(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Built on its own instead of from the main screen. Main is kept alive so that its view of
        // the user can be checked too.
        info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        return info.get();
    }

    private void close() {
        // Tears down the two screens in the reverse order of their creation.
        info.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /**
     * True only when the view holds a bitmap whose centre pixel is exactly RED; any other drawable
     * gives false.
     */
    private static boolean showsRed(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // A 146 by 146 bitmap, for example, is sampled at (73, 73).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == RED;
    }

    /** Whether this process still holds open a file whose path contains part. */
    private static boolean heldOpen(String part) {
        // On Linux, /proc/self/fd holds one symbolic link per open descriptor, pointing at the
        // file it opened.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().contains(part)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // the descriptor went away while the folder was read
            }
        }
        return false;
    }

    @Test
    public void newAvatarFromGalleryIsScaledUploadedAndShown() throws Exception {
        String phone = newAccount();
        UserInfoActivity activity = openInfo(phone);
        assertEquals(MyApp.getUserData().guiderCode, text(activity, R.id.tv_guide_id));
        assertEquals(phone, text(activity, R.id.tv_phone));
        // A new account starts out without WeChat bound.
        assertEquals(string(R.string.unbinding), text(activity, R.id.tv_weixin_bind));

        File picture = new File(activity.getCacheDir(), "picked.png");
        writePng(picture, RED);
        activity.findViewById(R.id.layout_profile).performClick();
        // Item 1 is the gallery, as the ACTION_PICK assert confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitForToast(string(R.string.profile_image_upload_succeed));
        String url = MyApp.getUserData().headImagePath;
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The uploaded image is expected at 146 by 146 pixels with RED still at its centre, so
            // scaling kept the content.
            assertEquals(146, uploaded.getWidth());
            assertEquals(146, uploaded.getHeight());
            assertEquals(RED, uploaded.getPixel(73, 73));
        }
        // The account as the server returns it carries the same URL, so the upload was saved to
        // it.
        assertEquals(url, MyApp.getApiService().getUserData(MyApp.getUserData().accessToken).execute().body().data.headImagePath);
        // Picasso hands its results over in timed batches, so the clock has to run meanwhile.
        idleUntil("avatar shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both the info screen and the main screen must end up showing the new avatar.
            return showsRed(activity.findViewById(R.id.imageViewProfile)) && showsRed(main.get().findViewById(R.id.image_profile));
        });
        // The scaled file, whose path contains /profile_image_, must be closed once the upload is
        // done.
        assertFalse("the scaled avatar is still open", heldOpen("/profile_image_"));
        close();
    }

    @Test
    public void newAvatarFromCameraIsUploadedAfterTheScreenIsRecreated() throws Exception {
        installMediaScanner();
        UserInfoActivity activity = openInfo(newAccount());
        activity.findViewById(R.id.layout_profile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test writes the photo itself at the output path the capture intent names.
        writePng(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), RED);
        // the system recreates the screen while the camera is open
        shadowOf(info.recreate().get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        waitForToast(string(R.string.profile_image_upload_succeed));
        // The avatar's URL lies under the server's images path, which is its base URL with /api/
        // replaced by /images/.
        assertTrue(MyApp.getUserData().headImagePath.startsWith(server.baseUrl().replace("/api/", "/images/")));
        close();
    }

    @Test
    public void changePhoneNeedsTheCodeSentToTheNewPhone() throws Exception {
        String phone = newAccount();
        // The same number with its first three digits replaced by 137, e.g. 13812345678 gives
        // 13712345678.
        String newPhone = "137" + phone.substring(3);
        UserInfoActivity activity = openInfo(phone);
        activity.findViewById(R.id.layout_phone).performClick();
        ChangePhoneActivity change = follow(activity, ChangePhoneActivity.class);
        ((EditText) change.findViewById(R.id.et_phone)).setText(newPhone);
        change.findViewById(R.id.tv_get_code).performClick();
        idleUntil("SMS code", () -> server.lastCode(newPhone) != null);
        String code = server.lastCode(newPhone);

        ((TextView) change.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_error_verification_code));
        ((TextView) change.findViewById(R.id.et_code)).setText(code);
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_change_phone_succeed));

        assertTrue(change.isFinishing());
        assertEquals(newPhone, text(activity, R.id.tv_phone));
        // The main screen shows the number through the user_phone_format string.
        assertEquals(string(R.string.user_phone_format, newPhone), text(main.get(), R.id.tv_phone));
        // The new phone now logs in with the unchanged password, answering code 0.
        assertEquals(0, MyApp.getApiService().passwordLogin(newPhone, PASSWORD).execute().body().code);
        close();
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        String phone = newAccount();
        UserInfoActivity activity = openInfo(phone);
        activity.findViewById(R.id.layout_password).performClick();
        ChangePasswordActivity change = follow(activity, ChangePasswordActivity.class);
        EditText old = change.findViewById(R.id.et_old_password);
        ((EditText) change.findViewById(R.id.et_new_password)).setText("654321");
        ((EditText) change.findViewById(R.id.et_new_password2)).setText("654320");
        old.setText(PASSWORD);
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.error_tow_password_diff));

        ((EditText) change.findViewById(R.id.et_new_password2)).setText("654321");
        // The new passwords now match but the old one is wrong, which produces the wrong-password
        // hint.
        old.setText("000000");
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_pwd_wrong));
        old.setText(PASSWORD);
        change.findViewById(R.id.btn_submit).performClick();
        waitForToast(string(R.string.hint_change_pwd_succeed));

        assertTrue(change.isFinishing());
        assertEquals(0, MyApp.getApiService().passwordLogin(phone, "654321").execute().body().code);
        // The old password is refused afterwards with code 1008, not 0.
        assertEquals(1008, MyApp.getApiService().passwordLogin(phone, PASSWORD).execute().body().code);
        close();
    }

    @Test
    public void weChatIsBoundByItsAnswerAndUnboundAfterConfirm() throws Exception {
        String phone = newAccount();
        String weChatId = "wx-" + phone;
        UserInfoActivity activity = openInfo(phone);
        activity.findViewById(R.id.layout_weixin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.hint_wx_bind), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // WeChat is not installed here, so the auth request is refused.
        waitForToast(string(R.string.hint_wx_bind_fail));

        // The entry activity is built directly and handed a response with errCode 0, the SDK's
        // success code, carrying weChatId as the auth code.
        WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = weChatId;
        weChat.onResp(answer);
        waitForToast(string(R.string.hint_binding_success));
        assertTrue(weChat.isFinishing());
        assertEquals(string(R.string.binding), text(activity, R.id.tv_weixin_bind));
        // A WeChat login with that code now resolves to this account's phone.
        assertEquals(phone, MyApp.getApiService().wxLogin(weChatId, "android").execute().body().data.telephone);

        activity.findViewById(R.id.layout_weixin).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.hint_wx_unbind), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(string(R.string.hint_unbinding_success));
        assertEquals(string(R.string.unbinding), text(activity, R.id.tv_weixin_bind));
        // After unbinding, the same WeChat login is refused with code 1006.
        assertEquals(1006, MyApp.getApiService().wxLogin(weChatId, "android").execute().body().code);
        close();
    }
}
