package com.velronex.guide.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * wechat API wrapper.
 *
 */

public class WeChatHelper {
    private static com.a.a.a.f.a_2 api = null;
    private static boolean registered = false;

    public static void register(Context context) {
        // Runs once: a later call will not retry even if registration failed, because api is
        // already set.
        if (api == null) {
            api = com.a.a.a.f.d.a(context, "YOUR_WECHAT_APP_ID", true);
            registered = api.a("YOUR_WECHAT_APP_ID");

            com.socks.a.a_2.a("wx reg app ret=" + registered);
        }
    }

    /**
     * Send Oauth request to get user info.
     * @return true sent success, false sent failure.
     */
    public static boolean sendAuthRequest() {
        boolean ret = false;

        // Returns false without sending when register has not succeeded.
        if (api != null && registered) {
            com.a.a.a.d.c.a_2 req = new com.a.a.a.d.c.a_2();
            // 授权读取用户信息
            req.c = "snsapi_userinfo";
            // 用于保持请求和回调的状态，授权请求后原样带回给第三方
            req.d = "demo_guide_assistant";
            ret = api.a(req);
        }

        return ret;
    }

    public static boolean handleIntent(Intent intent, com.a.a.a.f.b handler){
        if (api != null && registered) {
            return api.a(intent, handler);
        }

            // Returns false when register has not run or has failed.
            return false;
    }



}
