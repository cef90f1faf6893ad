/*
 * Receives WeChat's answer to an authorization request and turns it into either a WeChat login or
 * a binding of WeChat to the account already signed in. onCreate hands the launch intent to
 * WeChatHelper.handleIntent with this activity as handler, and auth results come back through
 * onResp. A login reply goes through handleLoginResponse: a user with status 1 is saved, settings
 * are fetched with its token, and the app restarts at MainActivity. Code 1006 leaves the activity
 * open on its phone and verification-code form. Submitting that form is answered through the same
 * handleLoginResponse. Many failure paths show a dialog or toast and then finish the activity.
 */
package com.velronex.guide.android.wxapi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.event.ActivityFinishEvent;
import com.velronex.guide.android.model.event.UpdateUserInfoEvent;
import com.velronex.guide.android.model.request.WXBindData;
import com.velronex.guide.android.model.request.WXBindOnLoginData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.VerificationCodeSender;
import com.velronex.guide.android.ui.activity.LoginActivity;
import com.velronex.guide.android.ui.activity.MainActivity;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.velronex.guide.android.util.WeChatHelper;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    TextView etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Created in onCreate around tvGetCode and used by sendVerifyCode.
     */
    private VerificationCodeSender codeSender;

    /**
     * Checks the phone locally first, so an invalid number never reaches codeSender. Success needs
     * no action here; failures show a server or network error.
     */
    private void sendVerifyCode() {
        String phone = etPhone.getText().toString();
        if (!ValidatorUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.error_input_phone);
            return;
        }

        codeSender.sendCode(phone, new VerificationCodeSender.SendCodeCallback() {
            @Override
            public void onSuccess() {
                //do nothing
            }

            @Override
            public void onFailure(int code) {
                DialogUtils.showServerError(WXEntryActivity.this, code);
            }

            @Override
            public void onError() {
                DialogUtils.showNetworkError(WXEntryActivity.this);
            }
        });
    }

    /**
     * Shared by WeChat login and the phone-binding submit. Code 0 goes ahead only if
     * AppHelper.isLoginSuccess also accepts the body. Then status 0 shows an under-review toast
     * and keeps the activity, status 1 saves the user and logs in with its token, and any other
     * status does nothing. Code 1006 does nothing and leaves the form open; any other code shows
     * its message and finishes.
     */
    private void handleLoginResponse(BaseResponse<UserData> userResponse) {
        KLog.d("login response: " + userResponse.toString());
        switch (userResponse.code) {
            case 0: {
                if (AppHelper.isLoginSuccess(userResponse)) {
                    UserData userData = userResponse.data;
                    switch (userData.status) {
                        case 0:
                            DialogUtils.showToast(this, R.string.hint_account_under_review);
                            break;
                        case 1:
                            // The user must be stored before loginWithToken. If saving fails,
                            // error -2 is shown and the activity stays open.
                            if (AppHelper.saveUser(userData)) {
                                loginWithToken(userData.accessToken);
                            } else {
                                DialogUtils.showServerError(this, -2);
                            }
                            break;
                    }
                } else {
                    DialogUtils.showServerError(this, -2);
                    finish();
                }
            }
            break;
            case 1006:
                break;
            default: {
                DialogUtils.showMessage(this,AppHelper.getErrorMessage(this, userResponse.code));
                finish();
            }
            break;
        }
    }

    /**
     * Binds WeChat to the signed-in account using token. The activity finishes after every
     * outcome. On code 0 the cached user is marked bound and UpdateUserInfoEvent(WXBIND) is handed to
     * the default EventBus.
     */
    private void bindWxOnLogin(String openId, final String token) {
        WXBindOnLoginData bindData = new WXBindOnLoginData(openId);
        RetrofitClient.getInstance().getApiService().wxBindOnLogin(token, bindData).enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> res) {
                if (!res.isSuccessful()) {
                    DialogUtils.showServerError(WXEntryActivity.this, res.code());
                    finish();
                } else {
                    BaseResponse<Void> response = res.body();
                    // A successful HTTP reply with no body is reported as -3, the same value the
                    // login paths use.
                    if (response == null) {
                        DialogUtils.showServerError(WXEntryActivity.this, -3);
                        finish();
                    } else {
                        switch (response.code) {
                            case 0:
                                DialogUtils.showToast(WXEntryActivity.this, R.string.hint_binding_success);
                                // The cached user is updated in place before the event is posted,
                                // so subscribers reading MyApp.getUserData() already see wxBinded
                                // as true.
                                MyApp.getUserData().wxBinded = true;
                                EventBus.getDefault().post(new UpdateUserInfoEvent(UpdateUserInfoEvent.WXBIND));
                                break;
                            default:
                                DialogUtils.showMessage(WXEntryActivity.this, AppHelper.getErrorMessage(WXEntryActivity.this, response.code));
                                break;
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                DialogUtils.showNetworkError(WXEntryActivity.this);
                finish();
            }
        });
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the task this activity runs in. MainActivity
        // starts as the task's only activity, and Back cannot return to activities opened before
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // finish() only schedules the close, so this still runs and posts ActivityFinishEvent on
        // the default EventBus with LoginActivity's simple name.
        EventBus.getDefault().post(new ActivityFinishEvent(LoginActivity.class.getSimpleName()));
    }

    /**
     * Reached only after the user was saved. Settings are fetched with the new token: success goes
     * to MainActivity, while a failure code or network error is shown and the activity finishes.
     */
    private void loginWithToken(String token) {
        AppHelper.fetchSettings(token, new AppHelper.SettingCallback() {
            @Override
            public void onFailCode(int code) {
                DialogUtils.showServerError(WXEntryActivity.this, code);
                finish();
            }

            @Override
            public void onSuccess(BaseResponse<SettingData> response) {
                goToMain();
            }

            @Override
            public void onFailure(Throwable t) {
                DialogUtils.showNetworkError(WXEntryActivity.this);
                finish();
            }
        });
    }

    /**
     * Validates the phone, then the code, locally before sending them through
     * MyApp.getApiService() without an access token. Unlike the WeChat-login path, failures here
     * leave the activity open so the user can correct the input and resubmit. A non-null body goes
     * to handleLoginResponse, which may still finish it.
     */
    private void submitBind() {
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        if (!ValidatorUtils.isValidPhone(phone)) {
            DialogUtils.showToast(this, R.string.error_input_phone);
            return;
        }
        if (!ValidatorUtils.isValidCode(code)) {
            DialogUtils.showToast(this, R.string.error_input_code);
            return;
        }
        WXBindData bindData = new WXBindData(phone, code);
        MyApp.getApiService().wxBind(bindData).enqueue(new Callback<BaseResponse<UserData>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> res) {
                if (!res.isSuccessful()) {
                    DialogUtils.showServerError(WXEntryActivity.this, res.code());
                } else {
                    if (res.body() != null) {
                        handleLoginResponse(res.body());
                    } else {
                        DialogUtils.showServerError(WXEntryActivity.this, -3);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                DialogUtils.showNetworkError(WXEntryActivity.this);
            }
        });
    }

    @Override
    public void onReq(BaseReq req) {
        //不处理微信发来的请求
    }

    /**
     * Only auth responses are handled; anything else closes the activity. Codes -4 and -2 close it
     * quietly, as the logs mark denial and cancel. Code 0 binds when a user is signed in and
     * otherwise logs in, passing resp.code either way.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            KLog.d("receive wx auth resp");
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (resp.errCode) {
                case -4:
                    KLog.d("wx user denied");
                    finish();
                    break;
                case -2:
                    KLog.d("wx user cancel");
                    finish();
                    break;
                case 0:
                    KLog.d("wx user accept");
                    // A non-null cached user is what counts as signed in here, and its access
                    // token authorizes the bind.
                    if (MyApp.getUserData() != null) {
                        //已登录，执行绑定
                        bindWxOnLogin(resp.code, MyApp.getUserData().accessToken);
                    } else {
                        //用微信登录
                        loginWithWxCode(resp.code);
                    }
                    break;
                // Unexpected codes are logged with errStr and shown as a generic auth-error toast.
                default:
                    KLog.d("unknown code=" + resp.errCode + ", errstr=" + resp.errStr);
                    DialogUtils.showToast(this, R.string.wx_auth_error);
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * Exchanges the WeChat auth code for a user, with "android" as the second argument. An HTTP
     * error, a null body and a network failure each finish the activity; a body goes to
     * handleLoginResponse.
     */
    public void loginWithWxCode(String code) {
        RetrofitClient.getInstance().getApiService().wxLogin(code, "android").enqueue(new Callback<BaseResponse<UserData>>() {
            @Override
            public void onResponse(Call<BaseResponse<UserData>> call, Response<BaseResponse<UserData>> res) {
                if (!res.isSuccessful()) {
                    DialogUtils.showServerError(WXEntryActivity.this, res.code());
                    finish();
                } else {
                    BaseResponse<UserData> entity = res.body();
                    if (entity == null) {
                        DialogUtils.showServerError(WXEntryActivity.this, -3);
                        finish();
                    } else {
                        handleLoginResponse(entity);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<UserData>> call, Throwable t) {
                DialogUtils.showNetworkError(WXEntryActivity.this);
                finish();
            }
        });
    }

    /**
     * Reuses the activity_change_phone layout, retitled for binding a phone to WeChat.
     * ButterKnife.bind must run before any bound view is used. The launch intent goes to
     * WeChatHelper before codeSender and the click listeners are set up, and its boolean result is
     * only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        boolean ret = WeChatHelper.handleIntent(getIntent(), this);
        KLog.i("handleIntent ret=" + ret);
        tv_title.setText(R.string.title_wx_bind_phone);
        codeSender = new VerificationCodeSender(tvGetCode);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }
}
