/*
 * Shows the settings screen with the current auto-download choice, the app version and a logout
 * button. The download row opens DownloadApkSettingActivity with request code 1, and the choice it
 * returns is shown and stored under PreferenceKeys.autoDownloadTypeKey. Logout sends the server
 * request, clears the local login data and returns to LoginActivity without waiting for the reply.
 */
package com.velronex.guide.android.ui.activity;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.util.ValidatorUtils;

public class SettingActivity extends TitleBarActivity {

    @BindView(R.id.layout_apk_download)
    ConstraintLayout layout_apk_download;
    @BindView(R.id.tv_download_type)
    TextView tvDownloadType;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * The outcome only goes to the log and never changes the UI, because logoutAndExit has already
     * cleared the login and left this screen.
     */
    private void logout(String accessToken) {
        RetrofitClient.getInstance().getApiService()
                .logout(accessToken)
                .enqueue(new Callback<BaseResponse<Void>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> resp) {
                        if (!resp.isSuccessful()) {
                            KLog.d("logout response error code: " + resp.code());
                        } else {
                            BaseResponse<Void> r = resp.body();
                            if (r != null){
                                KLog.d("logout response:" +  r.toString());
                            } else {
                                KLog.d("logout response null body");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseResponse<Void>> call, Throwable t) {
                        KLog.i("logout failure", t);
                    }
                });
    }

    /**
     * A value of 1 shows R.string.never; any other value, 0 included, shows R.string.only_wifi.
     */
    private void showDownloadType(int type) {
        tvDownloadType.setText(type == 1 ? R.string.never : R.string.only_wifi);
    }

    /**
     * The token is read before clearLoginInfo runs. logout builds and enqueues the call with that
     * string before returning, so clearing the login afterwards does not affect the request
     * already queued.
     */
    private void logoutAndExit() {
        logout(MyApp.getUserData().accessToken);
        MyApp.clearLoginInfo();
        openActivityClearTop(LoginActivity.class);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.setting);
        // With no stored preference the default 1 is used, so the screen shows R.string.never.
        showDownloadType(PrefsUtils.getInt(PreferenceKeys.autoDownloadTypeKey, 1));
        tvVersion.setText(ValidatorUtils.getVersionName(this));
    }

    @Override
    protected void initListeners() {
        layout_apk_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DownloadApkSettingActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAndExit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the download screen's request code 1 is applied; if the extra
        // is missing it falls back to 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int type = data.getIntExtra(PreferenceKeys.autoDownloadTypeKey, 1);
            showDownloadType(type);
            // Saving it means the next visit's initViews reads the same value.
            PrefsUtils.putInt(PreferenceKeys.autoDownloadTypeKey, type);
        }
    }
}
