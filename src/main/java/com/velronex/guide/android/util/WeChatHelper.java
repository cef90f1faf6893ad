/*
 * Keeps one lazily created WeChat API instance and its registration result in static fields.
 * register must run first; until it succeeds, sendAuthRequest and handleIntent return false.
 */
package com.velronex.guide.android.util;

import android.content.Context;
import android.content.Intent;

import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * wechat API wrapper.
 *
 */

public class WeChatHelper {
    private static IWXAPI api = null;
    private static boolean registered = false;

    public static void register(Context context) {
        // Only the first call creates and registers the instance. If registerApp fails, later
        // calls do not retry, because api is already non-null.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            registered = api.registerApp("YOUR_WECHAT_APP_ID");

            KLog.d("wx reg app ret=" + registered);
        }
    }

    /**
     * Send Oauth request to get user info.
     * @return true sent success, false sent failure.
     */
    public static boolean sendAuthRequest() {
        boolean ret = false;

        if (api != null && registered) {
            SendAuth.Req req = new SendAuth.Req();
            // 授权读取用户信息
            req.scope = "snsapi_userinfo";
            // 用于保持请求和回调的状态，授权请求后原样带回给第三方
            req.state = "demo_guide_assistant";
            // Returns whether the request was handed to the WeChat app; the state value comes back
            // unchanged in the auth response.
            ret = api.sendReq(req);
        }

        return ret;
    }

    public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler){
        if (api != null && registered) {
            // Returns the SDK's result and dispatches any response to the handler.
            return api.handleIntent(intent, handler);
        }

            return false;
    }



}
