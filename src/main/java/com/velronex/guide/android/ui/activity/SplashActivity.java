/*
 * Decides the first screen at launch. With a stored access token it fetches the user data and
 * offers a retry dialog after network failures. An active account is saved, its settings load and
 * MainActivity opens; a rejected token or an unknown status opens LoginActivity; other errors
 * leave the splash showing a message. Without a token it goes straight to login, and each
 * navigation finishes this activity with a fade.
 */
package com.velronex.guide.android.ui.activity;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.ApiService;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.NetworkUtils;
import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.util.WeChatHelper;

public class SplashActivity extends AppCompatActivity {

    /**
     * A Retrofit Call runs only once, so every failure hands a clone to the retry dialog. retryNo
     * only increases and goes to the log; nothing caps the number of retries.
     */
    private void retryGetUserData(final Call<BaseResponse<UserData>> call, final int retryNo) {
        KLog.d("retryNo:" + retryNo);
        call.enqueue(new Callback<BaseResponse<UserData>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> resp) {
                handleUserDataResponse(resp);
            }

            @Override
            public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                // Connection errors get the disconnected hint, and every other failure gets the
                // generic retry hint.
                if (t != null && NetworkUtils.isConnectException(t)) {
                    showRetryDialog(call.clone(), retryNo, R.string.hint_may_network_disconnect);
                } else {
                    showRetryDialog(call.clone(), retryNo, R.string.hint_network_error_retry);
                }
            }
        });

    }

    /**
     * cause is a string resource id used as the message. The only button starts another attempt,
     * and touching outside the dialog does not dismiss it.
     */
    private void showRetryDialog(final Call<BaseResponse<UserData>> call, final int retryNo, int cause) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(cause)
                .setPositiveButton(R.string.action_reload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryGetUserData(call, retryNo + 1);
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void handleUserDataResponse(Response<BaseResponse<UserData>> resp) {
        // A non-2xx status goes to login, while a null body shows server error -3 and does not
        // navigate.
        if (!resp.isSuccessful()) {
            goToLogin();
        } else {
            BaseResponse<UserData> r = resp.body();
            if (r == null) {
                DialogUtils.showServerError(SplashActivity.this, -3);
            } else {
                KLog.d("getUserData response: " + r.toString());
                // Code 1009 opens login at once, and any other non-zero code shows its error
                // message. For code 2, for example, the default branch shows the message from
                // getErrorMessage and the check below then also starts LoginActivity.
                if(r.code != 0) {
                    switch (r.code) {
                        case 1009:
                            goToLogin();
                            break;
                        default:
                            DialogUtils.showMessage(SplashActivity.this, AppHelper.getErrorMessage(this, r.code));
                            break;
                    }
                    if (r.code == 2) {
                        goToLogin();
                    }
                } else {
                    UserData userData = r.data;
                    // Status 0 only shows the under-review toast and stays here, status 1
                    // continues towards the main screen, and any other status goes to login.
                    switch (userData.status) {
                        case 0:
                            DialogUtils.showToast(this, R.string.hint_account_under_review);
                            break;
                        case 1:
                            // Settings are requested only after the user has been stored; if the
                            // save fails, server error -2 is shown and nothing further happens.
                            boolean success = AppHelper.saveUser(userData);
                            if (success) {
                                loadSettings(userData.accessToken);
                            } else {
                                DialogUtils.showServerError(this, -2);
                            }
                            break;
                        default:
                            goToLogin();
                            break;
                    }
                }
            }
        }
    }

    private void loadSettings(String accessToken) {
        // Only onSuccess leads to MainActivity; both failure callbacks show a toast and the splash
        // stays on screen.
        AppHelper.fetchSettings(accessToken, new AppHelper.SettingCallback() {
            @Override
            public void onSuccess(BaseResponse<SettingData> response) {
                goToMain();
            }

            @Override
            public void onFailure(Throwable t) {
                DialogUtils.showToast(SplashActivity.this, R.string.hint_network_error_retry);
            }

            @Override
            public void onFailCode(int code) {
                DialogUtils.showToast(SplashActivity.this, R.string.hint_server_error_retry);
            }
        });
    }

    private void requestUserData(String accessToken, ApiService service) {
        // Starts the retry chain at attempt 0 with a call built from the stored token.
        retryGetUserData(service.getUserData(accessToken), 0);
    }

    private void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        // Called after startActivity and finish, this replaces the default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration runs on every launch, before routing, whichever screen follows.
        WeChatHelper.register(this);

        ApiService service = MyApp.getApiService();
        // A missing token reads as "", which TextUtils.isEmpty treats the same as null.
        String accessToken = PrefsUtils.getString(PreferenceKeys.accessTokenKey, "");

        if (!TextUtils.isEmpty(accessToken)) {
            KLog.d("Found token, getUserInfo");
            requestUserData(accessToken, service);
        } else {
            KLog.d("No token Found, show login ui");
            goToLogin();
        }
    }
}
