/*
 * Reads three password fields, checks them locally, then sends the old and the new password
 * together with the stored access token. initViews finds the fields and initListeners wires the
 * button to submit. submit runs the checks and the request. The Retrofit callback shows a toast or
 * an error, and it closes the screen only on success.
 */
package com.velronex.guide.android.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.request.ChangePasswordData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;

/**
 * Changes the signed-in user's password; the server checks the old one.
 */
public class ChangePasswordActivity extends TitleBarActivity {
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPassword2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_change_pwd);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etNewPassword2 = findViewById(R.id.et_new_password2);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String oldPassword = etOldPassword.getText().toString();
        String password1 = etNewPassword.getText().toString();
        String password2 = etNewPassword2.getText().toString();
        // Only the old password and the first new entry are checked for emptiness. An empty
        // confirmation then fails the equality check below, because it cannot equal a non-empty
        // password1.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password1)) {
            DialogUtils.showToast(this, R.string.hint_password);
            return;
        }
        // A mismatch returns before any request, so a typo in one of the two entries never reaches
        // the server.
        if (!password1.equals(password2)) {
            DialogUtils.showToast(this, R.string.error_tow_password_diff);
            return;
        }
        // MyApp.getUserData() is dereferenced here, so this screen needs a signed-in user. Only
        // password1 is sent; password2 served only for the match check.
        MyApp.getApiService().changePassword(MyApp.getUserData().accessToken, new ChangePasswordData(oldPassword, password1))
                .enqueue(new Callback<BaseResponse<Void>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> res) {
                        // Both failure branches leave the screen open with the fields intact, so
                        // the user can edit and retry. Only success finishes it.
                        if (!res.isSuccessful()) {
                            DialogUtils.showServerError(ChangePasswordActivity.this, res.code());
                        } else if (AppHelper.isSuccess(res.body())) {
                            DialogUtils.showToast(ChangePasswordActivity.this, R.string.hint_change_pwd_succeed);
                            finish();
                        } else {
                            AppHelper.showResponseError(ChangePasswordActivity.this, res.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                        // Reached when no HTTP reply came back at all, as opposed to the error
                        // replies handled above.
                        DialogUtils.showNetworkError(ChangePasswordActivity.this);
                    }
                });
    }
}
