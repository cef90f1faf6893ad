/*
 * Tests WeChat sign-in through WXEntryActivity, which is handed an auth answer directly instead of
 * by WeChat. An unbound account first binds its phone with an SMS code read from the stub server,
 * then signs in straight to the main screen once it is bound. Denied or cancelled answers close
 * the screen and store no user.
 */
package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.wxapi.WXEntryActivity;

import org.junit.Test;

public class WeChatTest extends AppTestBase {

    /** WeChat hands its auth answer to the entry activity. */
    private static WXEntryActivity answer(int errCode, String code) {
        WXEntryActivity entry = start(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void unboundWeChatBindsAPhoneThenLogsInDirectly() throws Exception {
        String phone = newAccount();
        WXEntryActivity entry = answer(0, "wx-guide-" + phone);
        // Kept so the wait below sees the code this tap requests, not the one newAccount already
        // used.
        String oldCode = server.lastCode(phone);
        ((EditText) entry.findViewById(R.id.et_phone)).setText(phone);
        entry.findViewById(R.id.tv_get_code).performClick();
        idleUntil("SMS code", () -> !server.lastCode(phone).equals(oldCode));
        // the unbound account's answer (1006) leaves the bind form open
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        entry.findViewById(R.id.btn_submit).performClick();
        follow(entry, MainActivity.class);
        assertTrue(MyApp.getUserData().wxBinded);

        // Signed out, so the second answer must sign in through the binding alone.
        MyApp.clearLoginInfo();
        follow(answer(0, "wx-guide-" + phone), MainActivity.class);
        assertEquals(phone, MyApp.getUserData().telephone);
    }

    @Test
    public void deniedOrCancelledAuthClosesTheScreen() {
        // SendAuth's denied (-4) and cancelled (-2) codes.
        assertTrue(answer(-4, null).isFinishing());
        assertTrue(answer(-2, null).isFinishing());
        assertFalse(MyApp.getUserData() != null);
    }
}
