/*
 * Starts the countdown before the request is enqueued, then lets the Retrofit callback decide what
 * happens. On success the countdown keeps running. On an HTTP error, a non-success body or a
 * network failure, it is stopped. Callers that pass a SendCodeCallback learn which of the three
 * outcomes happened.
 */
package com.velronex.guide.android.ui;

import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.timer.VerificationCodeTimer;
import com.velronex.guide.android.util.AppHelper;

/**
 * Asks the server to send an SMS code and counts down on the "get code" label meanwhile. Any
 * failure stops the countdown, so the label can be tapped again.
 */
public class VerificationCodeSender {

    public interface SendCodeCallback {
        void onSuccess();

        void onFailure(int code);

        void onError();
    }

    private final VerificationCodeTimer timer;

    public VerificationCodeSender(TextView textView) {
        timer = new VerificationCodeTimer(textView);
    }

    /**
     * With no callback, the outcome shows only through the countdown label.
     */
    public void sendCode(String phone) {
        sendCode(phone, null);
    }

    public void sendCode(String phone, final SendCodeCallback callback) {
        timer.startCountdown();
        MyApp.getApiService().getVerificationCode(phone).enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {
                if (response.isSuccessful() && AppHelper.isSuccess(response.body())) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                timer.stopCountdown();
                if (callback != null) {
                    // An HTTP error passes its HTTP status. A 2xx reply whose body is not success
                    // passes the body's own code from AppHelper.getResponseCode.
                    callback.onFailure(response.isSuccessful() ? AppHelper.getResponseCode(response.body()) : response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                // No reply arrived at all, so there is no code to report and onError takes no
                // argument.
                timer.stopCountdown();
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
