/*
 * Login screen that signs a user in with a phone number and a password. The sign button runs
 * login, which sends both fields. The reply goes through handleLoginResponse, which stores an
 * approved user and calls loginWithToken. loginWithToken fetches the settings before opening
 * MainActivity and closing this screen. The forgot-password link starts ForgetPasswordActivity
 * with request code 1, and onActivityResult uses that code to refill the phone field and clear the
 * password.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.socks.library.KLog;

public class PasswordLoginActivity extends TitleBarActivity {
    @BindView(R.id.tv_forget_password)
    TextView tvForgetPassword;
    @BindView(R.id.btn_sign)
    Button btnSign;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPhone)
    EditText etPhone;

    /**
     * Branches first on the business code. Code 0 goes on to the user check; any other code
     * becomes a message from AppHelper.getErrorMessage. With code 0 and a response that
     * isLoginSuccess accepts, user status 0 shows an under-review toast, status 1 saves the user
     * and continues, and any other status shows nothing.
     */
    private void handleLoginResponse(BaseResponse<UserData> loginResponse) {
        KLog.d("login response: " + loginResponse.toString());
        switch (loginResponse.code) {
            case 0:
                if (AppHelper.isLoginSuccess(loginResponse)) {
                    UserData userData = loginResponse.data;
                    switch (userData.status) {
                        case 0:
                            DialogUtils.showToast(this, R.string.hint_account_under_review);
                            break;
                        case 1:
                            // The settings fetch starts only after saveUser reports success;
                            // otherwise error -2 is shown and the user stays on this screen.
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
                    // The same -2 error is shown when the code is 0 but isLoginSuccess rejects the
                    // response.
                    DialogUtils.showServerError(this, -2);
                }
                break;
            default:
                DialogUtils.showMessage(this, AppHelper.getErrorMessage(this, loginResponse.code));
                break;
        }
    }

    /**
     * Fetches the settings with the given access token and opens the main screen on success.
     */
    private void loginWithToken(String accessToken) {
        AppHelper.fetchSettings(accessToken, new AppHelper.SettingCallback() {

            @Override
            public void onFailCode(int bizCode) {
                // The business code is ignored here; every failure code gets the same retry toast.
                DialogUtils.showToast(PasswordLoginActivity.this, R.string.hint_server_error_retry);
            }

            @Override
            public void onSuccess(BaseResponse<SettingData> response) {
                openActivityClearTop(MainActivity.class);
                // finish closes the login screen once MainActivity has been opened, so the login
                // screen is not left behind it.
                finish();
            }

            @Override
            public void onFailure(Throwable t) {
                DialogUtils.showToast(PasswordLoginActivity.this, R.string.hint_network_error_retry);
            }
        });
    }

    private void login() {
        String phoneNumber = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        // Only emptiness is checked; no phone format check runs before sending.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "手机号或密码输入不正确", Toast.LENGTH_SHORT).show();
        } else {
            RetrofitClient.getInstance().getApiService()
                    .passwordLogin(phoneNumber, password)
                    .enqueue(new Callback<BaseResponse<UserData>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> response) {
                            if (!response.isSuccessful()) {
                                DialogUtils.showServerError(PasswordLoginActivity.this, response.code());
                            } else {
                                BaseResponse<UserData> loginResponse = response.body();
                                // A 2xx reply can still carry no body. That case is shown as error
                                // -3 rather than handed to handleLoginResponse, which reads fields
                                // of the response.
                                if (loginResponse == null) {
                                    DialogUtils.showServerError(PasswordLoginActivity.this, -3);
                                } else {
                                    handleLoginResponse(loginResponse);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                            // Transport failures show the network error without logging the
                            // throwable.
                            DialogUtils.showNetworkError(PasswordLoginActivity.this);
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_login;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_pwd_login);

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordLoginActivity.this, ForgetPasswordActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result code is handled, including a cancel. A returned phone extra refills the
        // field, while a missing intent or extra empties it. The password is cleared in both
        // cases.
        if (requestCode == 1) {
            if (intent != null) {
                String phone = intent.getStringExtra("phone");
                etPhone.setText(phone == null ? "" : phone);
            } else {
                etPhone.setText("");
            }
            etPassword.setText("");
        }
    }
}
