/*
 * Lets a signed-in user move the account to a new phone in two steps. First, the get-code label
 * asks VerificationCodeSender to text the typed number. Then submit sends that number with the
 * code and the access token. Both steps check the phone format first, and submit also checks the
 * six-digit code. On success the cached user gets the new phone and an UpdateUserInfoEvent is
 * posted before the screen closes.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.velronex.guide.android.R;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.event.UpdateUserInfoEvent;
import com.velronex.guide.android.model.request.ChangePhoneNumberData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.VerificationCodeSender;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ValidatorUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Changes the signed-in user's phone; the SMS code goes to the new phone.
 */
public class ChangePhoneActivity extends TitleBarActivity {
    private EditText etPhone;
    private TextView etCode;
    private TextView tvGetCode;
    private Button btnSubmit;

    private VerificationCodeSender codeSender;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_change_phone);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // Built in initData, which BaseActivity runs after initViews, so tvGetCode has already
        // been found here.
        codeSender = new VerificationCodeSender(tvGetCode);
    }

    @Override
    protected void initListeners() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // Checking first means no code request goes out for a malformed number. sendCode
                // is called with no callback, so a failure only resets the label and shows nothing
                // else.
                if (!ValidatorUtils.isValidPhone(phone)) {
                    DialogUtils.showToast(ChangePhoneActivity.this, R.string.error_input_phone);
                } else {
                    codeSender.sendCode(phone);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        // The same phone check runs again because the field may have changed since the code was
        // sent. The server gets whatever the field holds now.
        if (!ValidatorUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.error_input_phone);
            return;
        }
        if (!ValidatorUtils.isValidCode(code)) {
            DialogUtils.showToast(this, R.string.error_input_code);
            return;
        }
        MyApp.getApiService().changePhone(MyApp.getUserData().accessToken, new ChangePhoneNumberData(phone, code))
                .enqueue(new Callback<BaseResponse<UserData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> res) {
                        if (!res.isSuccessful()) {
                            DialogUtils.showServerError(ChangePhoneActivity.this, res.code());
                        } else if (AppHelper.isSuccess(res.body())) {
                            // Only telephone is changed in the local copy, and the UserData in the
                            // reply is not read.
                            MyApp.getUserData().telephone = phone;
                            // Posted after the cache update, so subscribers that read
                            // MyApp.getUserData() already see the new phone.
                            EventBus.getDefault().post(new UpdateUserInfoEvent(UpdateUserInfoEvent.PHONE));
                            DialogUtils.showToast(ChangePhoneActivity.this, R.string.hint_change_phone_succeed);
                            finish();
                        } else {
                            AppHelper.showResponseError(ChangePhoneActivity.this, res.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                        DialogUtils.showNetworkError(ChangePhoneActivity.this);
                    }
                });
    }
}
