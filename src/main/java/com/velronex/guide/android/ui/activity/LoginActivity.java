/*
 * Handles phone sign-in with a one-time code, and links to registration, password login and WeChat
 * authorization. A login reply flows through handleLoginResponse; for an active account it saves
 * the user, then loginWithToken fetches settings before MainActivity is opened and this screen
 * closes. Errors from validation, the server or the network are written into the tvError label.
 * The activity listens on the event bus from initData until onDestroy, so another screen can close
 * it with an ActivityFinishEvent.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.velronex.guide.android.util.WeChatHelper;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.event.ActivityFinishEvent;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.VerificationCodeSender;
import com.socks.library.KLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends TitleBarActivity {
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.tv_fetch_code)
    TextView tvGetCode;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.btn_sign)
    Button btnSign;
    @BindView(R.id.btn_pwd_login)
    Button btnPwdSign;
    @BindView(R.id.image_weixin)
    ImageView weixinSign;
    @BindView(R.id.tvError)
    TextView tvError;
    /**
     * Built in initData on the fetch-code label; sendCode uses it without a null check.
     */
    private VerificationCodeSender codeSender;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_phone_login);
    }

    @Override
    protected void initListeners() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegisterActivity.class);
            }
        });

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        btnPwdSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PasswordLoginActivity.class);
            }
        });

        weixinSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWxAuth();
            }
        });
    }

    @Override
    protected void initData() {
        codeSender = new VerificationCodeSender(tvGetCode);
        KLog.d("registerEventBus");
        registerEventBus(this);
    }

    private void sendCode() {
        String phone = etPhone.getText().toString();

        if (!ValidatorUtils.isValidPhone(phone)) {
            tvError.setText(R.string.error_input_phone);
        } else {
            // The callback handles only failures. A successful send leaves tvError unchanged, so
            // an earlier error message stays visible.
            codeSender.sendCode(phone, new VerificationCodeSender.SendCodeCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int code) {
                    tvError.setText(AppHelper.getErrorMessage(LoginActivity.this, code));
                }

                @Override
                public void onError() {
                    tvError.setText(R.string.hint_network_error_retry);
                }
            });
        }
    }

    private void submitLogin() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();

        // The phone is checked before the code, so tvError shows only the first problem found.
        if (!ValidatorUtils.isValidPhone(phone)) {
            tvError.setText(R.string.error_input_phone);
        } else if (!ValidatorUtils.isValidCode(code)) {
            tvError.setText(R.string.error_input_code);
        } else {
            login(phone, code);
        }
    }

    private void sendWxAuth() {
        // Only the return value of the authorization request is logged; nothing else here reacts
        // to it.
        KLog.d("wx send auth request ret=" + WeChatHelper.sendAuthRequest());
    }

    private void login(String phone, String code) {
        RetrofitClient.getInstance().getApiService().phoneCodeLogin(phone, code)
                .enqueue(new Callback<BaseResponse<UserData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> r) {
                        // A non-2xx HTTP status is turned into text by AppHelper.getErrorMessage
                        // using the status code.
                        if (!r.isSuccessful()) {
                            tvError.setText(AppHelper.getErrorMessage(LoginActivity.this, r.code()));
                        } else {
                            BaseResponse<UserData> response = r.body();
                            if (response != null) {
                                handleLoginResponse(response);
                            } else {
                                tvError.setText(AppHelper.getResponseErrorMessage(LoginActivity.this, response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                        tvError.setText(R.string.hint_network_error_retry);
                    }
                });
    }

    private void handleLoginResponse(BaseResponse<UserData> response) {
        KLog.d("login response: " + response.toString());
        // Only body code 0 continues to the account check; every other code is rendered by
        // getResponseErrorMessage.
        switch (response.code) {
            case 0:
                // Even with code 0, isLoginSuccess must also pass; if it does not, the fixed code
                // -2 is shown as the error.
                if (AppHelper.isLoginSuccess(response)) {
                    UserData userData = response.data;
                    // status 0: account still under review, 1: account active
                    switch (userData.status) {
                        // Status 0 only shows a toast and keeps this screen open; any status other
                        // than 0 or 1 does nothing at all.
                        case 0:
                            DialogUtils.showToast(this, R.string.hint_account_under_review);
                            break;
                        case 1:
                            // The token is used only after saveUser succeeds. A failed save shows
                            // a server-error dialog with code -2 and stops the flow.
                            if (AppHelper.saveUser(userData)) {
                                loginWithToken(userData.accessToken);
                            } else {
                                DialogUtils.showServerError(this, -2);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    tvError.setText(AppHelper.getErrorMessage(LoginActivity.this, -2));
                }
                break;
            default:
                tvError.setText(AppHelper.getResponseErrorMessage(LoginActivity.this, response));
                break;
        }
    }

    private void loginWithToken(final String accessToken) {
        AppHelper.fetchSettings(accessToken, new AppHelper.SettingCallback() {
            @Override
            public void onFailCode(int code) {
                // A failing settings code is shown as the hint_server_error_code text with the
                // code filled in, and the user stays on this screen.
                tvError.setText(getErrorString(code));
            }

            @Override
            public void onSuccess(BaseResponse<SettingData> response) {
                // Login completes only after the settings arrive; this screen is finished right
                // after MainActivity is started.
                openActivityClearTop(MainActivity.class);
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                tvError.setText(R.string.hint_network_error_retry);
            }
        });
    }

    private String getErrorString(int code) {
        return getResources().getString(R.string.hint_server_error_code, code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d("onDestroy");
        KLog.d("unregisterEventBus");
        // Pairs with the registration in initData, so the activity still receives bus events while
        // it is stopped in the background.
        unregisterEventBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityFinishEvent(ActivityFinishEvent event) {
        KLog.d("onActivityFinishEvent: " + event.name);
        finish();
    }
}
