/*
 * Screen where a signed-in user writes a feedback message and submits it. initListeners wires the
 * submit button to submitFeedback. submitFeedback checks the text locally and, if it passes, sends
 * it with the current user's access token. The asynchronous reply ends in a toast or an error
 * dialog, and only a confirmed success clears the text box.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.ApiService;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.request.MsgFeedbackData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.socks.library.KLog;

public class MessageFeedbackActivity extends TitleBarActivity {
    @BindView(R.id.etFeedback)
    EditText etFeedback;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Empty text and text longer than 200 characters are rejected before any network call. For
     * example, 201 characters shows the exceed_feedback toast and sends nothing. Otherwise the
     * request is enqueued, so this method returns before the answer arrives.
     */
    private void submitFeedback() {
        String feedbackMsg = etFeedback.getText().toString();
        if (TextUtils.isEmpty(feedbackMsg)) {
            DialogUtils.showToast(this, R.string.empty_feedback);
        } else if (feedbackMsg.length() > 200) {
            DialogUtils.showToast(this, R.string.exceed_feedback);
        } else {
            ApiService apiService = RetrofitClient.getInstance().getApiService();
            MsgFeedbackData submitData = new MsgFeedbackData(feedbackMsg);
            KLog.d("MsgFeedbackData: " + submitData.toString());
            // The access token is read from MyApp.getUserData() at the moment of sending.
            apiService.submitFeedback(MyApp.getUserData().accessToken, submitData)
                    .enqueue(new Callback<BaseResponse<Void>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> response) {
                            // A non-2xx HTTP status is shown by its status code. A 2xx reply is
                            // then checked for the server's own success by AppHelper.isSuccess,
                            // and on failure the code from the body is shown instead.
                            if (!response.isSuccessful()) {
                                DialogUtils.showServerError(MessageFeedbackActivity.this, response.code());
                            } else {
                                BaseResponse<Void> body = response.body();
                                if (AppHelper.isSuccess(body)) {
                                    // Because the box is cleared only on success, every error path
                                    // keeps the typed text for a retry.
                                    etFeedback.setText("");
                                    DialogUtils.showToast(MessageFeedbackActivity.this, R.string.hint_submit_succeed);
                                } else {
                                    DialogUtils.showServerError(MessageFeedbackActivity.this, AppHelper.getResponseCode(body));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                            // A transport failure, with no HTTP reply, is logged and shown as a
                            // network error.
                            KLog.w("submit feedback fail", t);
                            DialogUtils.showNetworkError(MessageFeedbackActivity.this);
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_feedback;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.msg_feedback);
    }

    @Override
    protected void initListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }
}
