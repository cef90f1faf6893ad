/*
 * Registration screen for a new guide, who supplies a name, phone, password, SMS verification
 * code, agreement to the user protocol and an uploaded guide card. The register button starts
 * disabled and is enabled only when onActivityResult receives a non-empty guide card id, so every
 * submission carries such an id. submitRegister validates the fields in a fixed order, sends a
 * RegisterData request and, on success, stores the returned access token in preferences. The
 * get-code link goes through sendVerificationCode to a VerificationCodeSender that initData
 * creates around the same link view.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.ApiService;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.request.RegisterData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.VerificationCodeSender;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;

import java.io.File;

public class RegisterActivity extends TitleBarActivity {
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etPhone)
    EditText etPhoneNumber;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.etCode)
    EditText etVerificationCode;
    @BindView(R.id.tv_report_guide_card)
    TextView tvHintReportGuideCard;
    @BindView(R.id.image_button_add)
    ImageButton btnUploadGuideCard;
    @BindView(R.id.iv_guide_card)
    ImageView ivGuideCard;
    @BindView(R.id.btn_submit)
    Button btnRegister;
    @BindView(R.id.cb_agree)
    CheckBox cbAgree;
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;

    VerificationCodeSender codeSender;
    /**
     * Stays empty until a guide card result brings a non-empty id; submitRegister sends whatever
     * value it holds.
     */
    String guideCardId = "";

    /**
     * Only the token is stored and a toast shown; the screen stays open and nothing else about the
     * user is saved here.
     */
    private void onRegisterSuccess(String accessToken) {
        PrefsUtils.putString(PreferenceKeys.accessTokenKey, accessToken);
        DialogUtils.showToast(this, R.string.hint_register_succeed);
    }

    /**
     * Checks stop at the first failure, in this order: name, password, phone format, code format,
     * agreement box. For example, an empty name together with a bad phone shows only the name
     * hint. Name and password are checked for emptiness only.
     */
    private void submitRegister() {
        String verificationCode = etVerificationCode.getText().toString();
        String name = etName.getText().toString();
        String password = etPassword.getText().toString();
        String phoneNumber = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showToast(this, R.string.hint_name);
        } else if (TextUtils.isEmpty(password)) {
            DialogUtils.showToast(this, R.string.hint_password);
        } else if (!ValidatorUtils.isValidPhone(phoneNumber)) {
            DialogUtils.showToast(this, R.string.hint_phone);
        } else if (!ValidatorUtils.isValidCode(verificationCode)) {
            DialogUtils.showToast(this, R.string.hint_verification_code);
        } else if (!cbAgree.isChecked()) {
            DialogUtils.showToast(this, R.string.hint_check_agree);
        } else {
            ApiService apiService = RetrofitClient.getInstance().getApiService();
            RegisterData registerData = new RegisterData(name, phoneNumber, password, verificationCode, guideCardId);
            KLog.d("Register param: " + registerData.toString());
            apiService.register(registerData).enqueue(new Callback<BaseResponse<UserData>>() {
                @Override
                public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> response) {
                    if (response.isSuccessful()) {
                        BaseResponse<UserData> resp = response.body();
                        // resp.data.accessToken is read only after isUserValid accepts the body.
                        // Otherwise showResponseError reports what the body holds.
                        if (AppHelper.isUserValid(response.body())) {
                            KLog.i("Register response:" + resp.toString());
                            onRegisterSuccess(resp.data.accessToken);
                        } else {
                            AppHelper.showResponseError(RegisterActivity.this, resp);
                        }
                    } else {
                        DialogUtils.showServerError(RegisterActivity.this, response.code());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                    // A transport failure logs only the message text and shows a retry toast.
                    KLog.i("Register failure:" + t.getMessage());
                    DialogUtils.showToast(RegisterActivity.this, R.string.hint_network_error_retry);
                }
            });
        }
    }

    private void openGuideCardUpload() {
        Intent intent = new Intent(this, ReportGuideCardDemoActivity.class);
        // Request code 1 ties the upload result to onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void sendVerificationCode() {
        String phone = etPhoneNumber.getText().toString();
        // The phone is validated first, so codeSender is only given a number that passes
        // isValidPhone.
        if (!ValidatorUtils.isValidPhone(phone)) {
            Toast.makeText(this, R.string.error_input_phone, Toast.LENGTH_SHORT).show();
        } else {
            codeSender.sendCode(phone);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_register);
        // onActivityResult is the only shown code that enables this button, and it does so only
        // after a guide card id arrives.
        btnRegister.setEnabled(false);
    }

    @Override
    protected void initListeners() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        btnUploadGuideCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuideCardUpload();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        tvUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserProtocolActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // sendVerificationCode uses codeSender, so it must be created before the get-code link can
        // be tapped.
        codeSender = new VerificationCodeSender(tvGetCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled and other results are ignored, as is a result with an empty id. Either way any
        // earlier guide card stays in place and the button stays as it was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String guideId = data.getStringExtra("guide_card_id");
            String guidePath = data.getStringExtra("guide_card_path");
            KLog.d("guideCardId=" + guideId + ", guideCardPath=" + guidePath);
            if (!TextUtils.isEmpty(guideId)) {
                guideCardId = guideId;
                // The card preview is loaded from the returned local path, scaled and
                // centre-cropped to the guide_card dimensions.
                Picasso.with(this)
                        .load(new File(guidePath))
                        .resizeDimen(R.dimen.guide_card_width, R.dimen.guide_card_height)
                        .centerCrop()
                        .into(ivGuideCard);
                // INVISIBLE hides the add button and hint but keeps their layout space, so the
                // preview does not shift.
                btnUploadGuideCard.setVisibility(View.INVISIBLE);
                tvHintReportGuideCard.setVisibility(View.INVISIBLE);
                btnRegister.setEnabled(true);
            }
        }
    }
}
