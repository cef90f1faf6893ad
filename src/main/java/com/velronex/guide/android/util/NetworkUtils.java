/*
 * Connectivity checks based on the active network reported by ConnectivityManager, plus a test for
 * whether a failure was a refused or unreachable connection.
 */
package com.velronex.guide.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing service or no active network all yield false.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isAvailable();
                }
            }
        }

        return false;
    }

    public static boolean isWifiConnected(Context context){
        // Unlike isNetworkAvailable, this does not check context, so callers must pass a non-null
        // one.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }

        return false;
    }

    /**
     * 连接异常
     *
     * @param throwable
     * @return
     */
    public static boolean isConnectException(Throwable throwable) {
        // Only ConnectException and its subclasses return true; a timeout or an unknown host is
        // another exception type and returns false.
        return throwable instanceof ConnectException;
    }
}
