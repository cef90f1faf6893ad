/*
 * Static helpers that turn server responses into messages and toasts, load images with Picasso,
 * open the feedback screen, persist login data, and fetch app settings. The settings flow starts
 * in fetchSettings. On success, mergeSettings fills blank server fields from loadSettings, which
 * reads SharedPreferences or falls back to built-in defaults. The result is then written back by
 * saveSettings and published through MyApp.setSettingData before the callback fires. On a body
 * error or a network failure, the locally loaded settings are published instead. Throughout the
 * class, -3 is the code used for a missing response body.
 */
package com.velronex.guide.android.util;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.activity.PhoneFeedbackActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AppHelper {

    /**
     * Each fetchSettings call reaches exactly one of these methods. onFailCode gets the HTTP
     * status for a non-2xx reply, or the body code (-3 for a null body) when the body is not
     * successful. onSuccess gets the raw response after the merged settings are saved and
     * published. onFailure gets the transport error.
     */
    public interface SettingCallback {
        void onFailCode(int responseCode);
        void onSuccess(BaseResponse<SettingData> response);
        void onFailure(Throwable t);
    }

    /**
     * 返回错误码
     *
     * @param response
     * @return
     */
    public static int getResponseCode(BaseResponse<?> response) {
        // A null response maps to -3, the same value getResponseErrorMessage and showResponseError
        // use, so callers get one code for a missing body.
        return response == null ? -3 : response.code;
    }


    /**
     * Get camera capturing photo file.
     *
     * @param context used to get cache dir.
     * @return unique file.
     */
    public static File createPhotoFile(Context context, String filename) {
        // The same filename always maps to the same path. Any older file is deleted first so the
        // caller starts with no stale content. A failed delete is only logged, and the file is
        // still returned.
        File file = new File(context.getExternalCacheDir(), filename);
        if (file.exists()) {
            boolean delResult = file.delete();
            if (!delResult) {
                KLog.e("PhotoFile " + file.getAbsolutePath() + " delete failure");
            }
        }

        KLog.d("PhotoFile: " + file.getAbsolutePath());

        return file;
    }

    /**
     * 获取指定错误码对应的错误文字提示
     *
     * @param context used to access string resources.
     * @param code server error
     * @return
     */
    public static String getErrorMessage(Context context, int code) {
        String message;
        // Known codes map to specific strings. Any other code, including -3 and 0, falls to the
        // default, which formats the number into the generic server-error text; for example, code
        // 1003 yields that text with 1003 in it.
        switch (code) {
            case 1000:
                message = context.getString(R.string.hint_message_send_fail);
                break;
            case 1001:
                message = context.getString(R.string.hint_error_verification_code);
                break;
            case 1002:
                message = context.getString(R.string.error_unregister);
                break;
            case 1007:
                message = context.getString(R.string.hint_phone_already_reg);
                break;
            case 1008:
                message = context.getString(R.string.hint_pwd_wrong);
                break;
            case 1011:
                message = context.getString(R.string.hint_account_under_review);
                break;
            case 1014:
                message = context.getString(R.string.hint_wx_already_bind_other_account);
                break;
            case 1015: //账号被拒绝
                message = context.getString(R.string.hint_account_review_fail);
                break;
            default:
                message = context.getString(R.string.hint_server_error_code, code);
                break;
        }
        return message;
    }

    // 返回带错误码的提示信息
    public static String getResponseErrorMessage(Context context, BaseResponse<?> response) {
        // A null response is reported through the same generic text with -3, matching what
        // getResponseCode returns for it.
        return response == null ? context.getString(R.string.hint_server_error_code, -3) : getErrorMessage(context, response.code);
    }

    /**
     * 展示返回错误码的提示信息
     *
     * @param context
     * @param response
     */
    public static void showResponseError(Context context, BaseResponse<?> response) {
        // Shows the same text getResponseErrorMessage would return, as a short toast through
        // DialogUtils.showMessage.
        if(response == null){
            DialogUtils.showMessage(context, context.getString(R.string.hint_server_error_code, -3));
        }else{
            DialogUtils.showMessage(context, getErrorMessage(context, response.code));
        }

    }

    /**
     * 加载本地图片
     *
     * @param imageView
     * @param imageFile
     */
    public static void loadImageFile(ImageView imageView, File imageFile) {
        // NO_CACHE and NO_STORE keep Picasso from reading or writing its memory cache, so a file
        // rewritten at the same path (as createPhotoFile allows) is decoded fresh. fit() waits
        // until the view is measured, and centerInside scales the image to fit without cropping.
        Picasso.with(imageView.getContext()).load(imageFile)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit()
                .centerInside()
                .into(imageView);
    }

    /**
     * 加载网络图片
     *
     * @param imageView
     * @param url
     */
    public static void loadImageUrl(ImageView imageView, String url) {
        // Same cache-free loading as loadImageFile, but profile_header is shown until the download
        // finishes or fails.
        Picasso.with(imageView.getContext()).load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit()
                .centerInside()
                .placeholder(R.mipmap.profile_header)
                .into(imageView);
    }

    // 意见反馈
    public static void openFeedback(Context context, String phone){
        Intent intent = new Intent(context, PhoneFeedbackActivity.class);
        // The number travels under the extra key "phone", which the feedback activity has to read
        // with the same key.
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }


    /**
     * 获取配置信息
     * @param guiderCode
     * @param callback
     */
    public static void fetchSettings(String guiderCode, final SettingCallback callback){
        // The request runs asynchronously, and its result arrives only through the Callback below.
        RetrofitClient.getInstance().getApiService().getSettings(guiderCode).enqueue(new Callback<BaseResponse<SettingData>>() {

            @Override
            public void onResponse(Call<BaseResponse<SettingData>> call, Response<BaseResponse<SettingData>> response) {
                // A non-2xx HTTP reply only notifies the callback with the HTTP status. Unlike the
                // other failure paths, it leaves the settings held by MyApp unchanged.
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.onFailCode(response.code());
                    }
                } else {
                    BaseResponse<SettingData> res = response.body();
                    // A body code of 0 counts as success. The merged settings are persisted first,
                    // so later loadSettings calls see them, then published to MyApp, and only then
                    // is onSuccess called.
                    if (AppHelper.isSuccess(res)) {
                        KLog.d("get setting data response:" + res.toString());
                        SettingData mergedSettings = mergeSettings(res.data);
                        AppHelper.saveSettings(mergedSettings);
                        MyApp.setSettingData(mergedSettings);

                        if (callback != null) {
                            callback.onSuccess(res);
                        }
                    } else {
                        // A null body or a non-zero body code falls back to the stored copy;
                        // onFailCode receives the body code, or -3 when the body is null.
                        SettingData settingData = loadSettings();
                        MyApp.setSettingData(settingData);
                        if (callback != null) {
                            callback.onFailCode(AppHelper.getResponseCode(res));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<SettingData>> call, Throwable t) {
            // Load local settings
            SettingData settingData = loadSettings();
            // Transport failures get the same local fallback as body errors, so MyApp still holds
            // usable settings before onFailure runs.
            MyApp.setSettingData(settingData);
            if (callback != null) {
                callback.onFailure(t);
            }
            }
        });
    }

    //获取设置
    private static SettingData loadSettings() {
        // Every key defaults to "", so a missing key and an empty stored value are treated the
        // same below.
        String newVersion = PrefsUtils.getString(PreferenceKeys.newVersionKey, "");
        String localVelronexTelephone = PrefsUtils.getString(PreferenceKeys.velronexTelephoneKey,"");
        String localDinnerTelephone = PrefsUtils.getString(PreferenceKeys.dinnerTelephoneKey, "");
        String localDinnerStandar = PrefsUtils.getString(PreferenceKeys.dinnerStandarKey, "");
        String localTravalAgency = PrefsUtils.getString(PreferenceKeys.travalAgencyKey, "");
        Context context = MyApp.getContext();

        SettingData settingData = new SettingData();
        // The version is copied as read, possibly empty; unlike the other fields, it has no
        // default.
        settingData.androidVersion = newVersion;

        // An empty stored phone number is replaced by a fixed default string; the same rule
        // applies to the dinner phone below.
        if(TextUtils.isEmpty(localVelronexTelephone)){
            settingData.velronexTelephone = "0000-0000000";
        }else {
            settingData.velronexTelephone = localVelronexTelephone;
        }

        if(TextUtils.isEmpty(localDinnerTelephone)){
            settingData.dinnerTelephone = "0000-0000000";
        }else {
            settingData.dinnerTelephone = localDinnerTelephone;
        }

        // Travel agencies are stored as comma-separated text and split back into an array; for
        // example, "A,B" becomes ["A","B"]. With nothing stored, the array resource is used.
        if (TextUtils.isEmpty(localTravalAgency)){
            settingData.travalAgency = context.getResources().getStringArray(R.array.travel_agency);
        }else {
            settingData.travalAgency = localTravalAgency.split(",");
        }

        if (TextUtils.isEmpty(localDinnerStandar)){
            // Dinner standards are stored as comma-separated numbers and parsed back into ints by
            // ValidatorUtils.parseIntArray. With nothing stored, the integer array resource is
            // used.
            settingData.dinnerStandar = context.getResources().getIntArray(R.array.dinner_standard);
        }else{
            settingData.dinnerStandar = ValidatorUtils.parseIntArray(localDinnerStandar.split(","));
        }

        return settingData;
    }

    /**
     * 设置保存
     * @param settingData
     */
    private static void saveSettings(SettingData settingData){
        // Each putString commits on its own. The two arrays must be joined into comma-separated
        // text, because loadSettings splits them on commas to rebuild them.
        PrefsUtils.putString(PreferenceKeys.newVersionKey, settingData.androidVersion);
        PrefsUtils.putString(PreferenceKeys.velronexTelephoneKey,settingData.velronexTelephone);
        PrefsUtils.putString(PreferenceKeys.dinnerTelephoneKey, settingData.dinnerTelephone);
        PrefsUtils.putString(PreferenceKeys.dinnerStandarKey, ValidatorUtils.join(settingData.dinnerStandar));
        PrefsUtils.putString(PreferenceKeys.travalAgencyKey, ValidatorUtils.join(settingData.travalAgency));
    }

    /**
     * 保存用户数据
     * @param userData
     */
    public static boolean saveUser(UserData userData) {
        boolean valid = false;
        // A null or empty token rejects the whole object, and nothing is stored. Otherwise the
        // user goes to MyApp, and the token and guiderCode are persisted, the latter under
        // guiderIdKey.
        if (TextUtils.isEmpty(userData.accessToken)) {
            KLog.e("response userData is invalid");

        } else {
            MyApp.setUserData(userData);
            PrefsUtils.putString(PreferenceKeys.accessTokenKey, userData.accessToken);
            PrefsUtils.putString(PreferenceKeys.guiderIdKey, userData.guiderCode); //返回用户id
            valid = true;
        }
        return valid;
    }

    /**
     * 返回数据是否成功
     * @param response
     * @return
     */
    public static boolean isSuccess(BaseResponse<?> response) {
        // Only a non-null response with code 0 counts as success, so every other code, and a null
        // response, yields false.
        return response != null && response.code == 0;
    }

    /**
     * 登录返回是否成功
     * @param response
     * @return
     */
    public static boolean isLoginSuccess(BaseResponse<UserData> response) {
        // Success also requires a data object with a non-empty access token, the same condition
        // saveUser checks before storing anything.
        return isSuccess(response) && response.data != null && !TextUtils.isEmpty(response.data.accessToken);
    }

    /**
     * 用户登录返回数据是否有效
     * @param response
     * @return
     */
    public static boolean isUserValid(BaseResponse<UserData> response) {
        // Runs the same three checks as isLoginSuccess.
        return isSuccess(response) && response.data != null && !TextUtils.isEmpty(response.data.accessToken);
    }

    /**
     * 合并设置
     * @param newSettings
     * @return
     */
    private static SettingData mergeSettings(SettingData newSettings) {
        // Blank server fields are filled from the stored copy or its defaults. For example, if the
        // server sends an empty dinnerTelephone and an empty travalAgency array, both are
        // replaced, while a non-empty velronexTelephone from the server is kept. newSettings is
        // changed in place and returned, and androidVersion is not reconciled.
        SettingData settingData = loadSettings();

        if(TextUtils.isEmpty(newSettings.velronexTelephone)){
            newSettings.velronexTelephone = settingData.velronexTelephone;
        }

        if(TextUtils.isEmpty(newSettings.dinnerTelephone)){
            newSettings.dinnerTelephone = settingData.dinnerTelephone;
        }

        if(newSettings.dinnerStandar == null || newSettings.dinnerStandar.length == 0){
            newSettings.dinnerStandar = settingData.dinnerStandar;
        }

        if(newSettings.travalAgency == null || newSettings.travalAgency.length == 0){
            newSettings.travalAgency = settingData.travalAgency;
        }
        return newSettings;
    }
}
