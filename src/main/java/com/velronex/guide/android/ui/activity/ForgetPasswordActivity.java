/*
 * Lets a user reset their password by phone. initData builds a VerificationCodeSender on the
 * get-code label, and a click on that label validates the phone before asking the sender for a
 * code. The submit button validates all four fields, then sends phone, code and new password to
 * the reset endpoint, and the server's reply decides between a toast, a server-error dialog or
 * closing the screen. Every exit goes through finishWithResult, which hands the phone back to the
 * caller only after a successful reset.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.model.request.ResetPasswordData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.VerificationCodeSender;

public class ForgetPasswordActivity extends TitleBarActivity {

    /**
     * Created in initData rather than at construction because it needs the bound tvGetCode view;
     * sendCode uses it without a null check.
     */
    private VerificationCodeSender codeSender;

    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etPasswordNew)
    EditText etPasswordNew;
    @BindView(R.id.etPasswordNew2)
    EditText etPasswordNew2;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes finishWithResult report RESULT_CANCELED, so leaving by the
                // back button never returns a phone.
                finishWithResult(null);
            }
        });
        setTitleRes(R.string.title_forget_pwd);
    }

    @Override
    protected void initListeners() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });
    }

    @Override
    protected void initData() {
        codeSender = new VerificationCodeSender(tvGetCode);
    }

    private void sendCode() {
        String phone = etPhone.getText().toString();

        // A bad number is rejected locally with a toast, so no code request reaches the sender.
        if (!ValidatorUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.error_input_phone);
        } else {
            codeSender.sendCode(phone);
        }
    }

    private void submitReset() {
        final String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String password1 = etPasswordNew.getText().toString();
        String password2 = etPasswordNew2.getText().toString();

        if (!ValidatorUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.error_input_phone);
        } else if (!ValidatorUtils.isValidCode(code)) {
            DialogUtils.showToast(this, R.string.error_input_code);
        } else if (TextUtils.isEmpty(password1) && TextUtils.isEmpty(password2)) {
            DialogUtils.showToast(this, R.string.hint_password);
        } else if (!password1.equals(password2)) {
            Toast.makeText(this, R.string.error_tow_password_diff, Toast.LENGTH_SHORT).show();
        } else {
            // Reached only once every local check passes; the request runs asynchronously and
            // reports back through the callback below.
            RetrofitClient.getInstance().getApiService()
                    .resetPassword(new ResetPasswordData(phone, code, password1))
                    .enqueue(new Callback<BaseResponse<Void>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> r) {
                            // An HTTP failure status is shown with its status code; a successful
                            // reply with no parsed body is reported with the fixed code -3.
                            if (!r.isSuccessful()) {
                                DialogUtils.showServerError(ForgetPasswordActivity.this, r.code());
                            } else {
                                BaseResponse<Void> response = r.body();
                                if (response == null) {
                                    DialogUtils.showServerError(ForgetPasswordActivity.this, -3);
                                } else {
                                    // The body's own code decides the outcome: 0 closes the screen
                                    // with the phone as result, 1001 reuses the local bad-code
                                    // message so the user can retry, and any other value goes to
                                    // the server-error dialog.
                                    switch (response.code) {
                                        case 0:
                                            DialogUtils.showToast(ForgetPasswordActivity.this, R.string.hint_reset_pwd_succeed);
                                            finishWithResult(phone);
                                            break;
                                        case 1001:
                                            DialogUtils.showToast(ForgetPasswordActivity.this, R.string.error_input_code);
                                            break;
                                        default:
                                            DialogUtils.showServerError(ForgetPasswordActivity.this, response.code);
                                            break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                            // Transport failures only show a retry hint and leave the form filled
                            // in.
                            DialogUtils.showToast(ForgetPasswordActivity.this, R.string.hint_network_error_retry);
                        }
                    });
        }
    }

    private void finishWithResult(String phone) {
        // A null or empty phone gives the caller RESULT_CANCELED. Otherwise the launching intent
        // is reused as the result data with a "phone" extra.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = getIntent();
            intent.putExtra("phone", phone);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
