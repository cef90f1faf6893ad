/*
 * Keeps process-wide state in static fields: the application context, the current user, the server
 * settings and a shortcut to the shared ApiService. onCreate fills the context and installs a
 * default uncaught-exception handler that logs the error and restarts the app at SplashActivity.
 * Before onCreate runs, or before setUserData and setSettingData are called, the matching getters
 * return null.
 */
package com.velronex.guide.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.api.ApiService;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.ui.activity.SplashActivity;
import com.socks.library.KLog;

/**
 * Application类.
 */
public class MyApp extends Application {
    private static Context context;

    private static UserData userData;

    private static SettingData settingData;

    private static Handler handler;

    public static Context getContext() {
        return context;
    }

    public static void setSettingData(SettingData settingData) {
        MyApp.settingData = settingData;
    }

    public static void setUserData(UserData userData) {
        MyApp.userData = userData;
    }

    public static UserData getUserData() {
        return userData;
    }

    public static SettingData getSettingData() {
        return settingData;
    }

    /**
     * Logs out locally by dropping the cached user and overwriting the saved token preference, so
     * the old token is no longer read back under accessTokenKey.
     */
    public static void clearLoginInfo() {
        setUserData(null);
        PrefsUtils.putString(PreferenceKeys.accessTokenKey, "");
    }

    public static ApiService getApiService() {
        return RetrofitClient.getInstance().getApiService();
    }

    //系统崩溃时重启APP
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

        //Uncaught 未捕获 exception 异常  handler 处理者
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            //在应用程序出现未捕获异常时，重新启动应用程序。
            KLog.e(e);
            restartApp();
        }
    };

    public void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ending the process discards the state the crash left behind; the splash screen requested
        // above starts in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler();

        KLog.init(true, "GuideApp");
        // Installed after KLog.init so the handler can log the throwable.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }


}
