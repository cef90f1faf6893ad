/*
 * Shows the signed-in user's profile screen from the cached UserData in MyApp, and lets the user
 * change the avatar, open the phone and password screens, and bind or unbind WeChat. An avatar
 * change goes from the row tap through PhotoPickerPopup and back into onActivityResult. From there
 * handleSelectedImage scales the picture and uploads it as multipart form data, and on success
 * onImageUploaded updates the cache, the view and other listeners through EventBus. WeChat
 * unbinding is a direct API call, while binding only starts the WeChat auth flow and relies on a
 * later UpdateUserInfoEvent. The cached UserData is state shared between this screen and event
 * posters, so the labels are redrawn from it rather than from event contents.
 */
package com.velronex.guide.android.ui.activity;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ImageUtils;
import com.velronex.guide.android.util.WeChatHelper;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.model.entity.ImageData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.event.ChangeProfileImageEvent;
import com.velronex.guide.android.model.event.UpdateUserInfoEvent;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.PhotoPickerPopup;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends TitleBarActivity {

    @BindView(R.id.imageViewProfile) ImageView ivProfile;
    @BindView(R.id.tv_guide_id) TextView tvGuideId;
    @BindView(R.id.tv_phone) TextView tvPhone;
    @BindView(R.id.tv_weixin_bind) TextView tvWeixinBind;

    @BindView(R.id.layout_profile) ConstraintLayout layout_profile;
    @BindView(R.id.layout_phone) ConstraintLayout layout_phone;
    @BindView(R.id.layout_password) ConstraintLayout layout_password;
    @BindView(R.id.layout_weixin) ConstraintLayout layout_weixin;

    /**
     * Created on the first avatar-row tap and reused after that. onActivityResult reads the camera
     * photo Uri from it; a recreated activity restores it from the saved state.
     */
    private PhotoPickerPopup avatarDialog;

    /**
     * Runs the whole avatar change for one picked image. A null Uri or failed scaling stops with a
     * toast before anything is shown or sent; otherwise a modal dialog covers the upload until one
     * of the two callbacks dismisses it.
     */
    private void handleSelectedImage(Uri imageUri) {
        if (imageUri == null) {
            DialogUtils.showToast(UserInfoActivity.this, R.string.hint_image_no_found);
            return;
        }

        // resize image
        File avatarFile = AppHelper.createPhotoFile(UserInfoActivity.this,
                String.format(Locale.US, "profile_image_%d.png", System.currentTimeMillis()));
        // Scales the picked image to 146 by 146 into a new file named with the current millis, for
        // example profile_image_1234.png, so uploads made at different moments get different
        // names. The returned file replaces avatarFile, and null means nothing usable was written.
        avatarFile = ImageUtils.saveScaledBitmap(UserInfoActivity.this, imageUri, avatarFile, 146, 146);
        if (avatarFile == null) {
            DialogUtils.showToast(UserInfoActivity.this, R.string.hint_image_save_error);
            return;
        }

        // upload
        final AlertDialog uploadingDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.uploading)
                .setMessage(R.string.profile_image_uploading)
                .create();
        // Outside taps cannot close the dialog, so it stays up until onResponse or onFailure
        // dismisses it.
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.show();

        // A separate final copy is needed because avatarFile is reassigned above, and the
        // anonymous callback can only capture an effectively final variable.
        final File finalAvatarFile = avatarFile;
        RequestBody headImagePath = RequestBody.create(MediaType.parse("image/png"), avatarFile);
        // The image goes as a single form part named headImagePath, carrying the file name and the
        // image/png type; the call also sends the cached access token.
        MultipartBody imageBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("headImagePath", avatarFile.getName(), headImagePath)
                .build();
        RetrofitClient.getInstance().getApiService().uploadProfileImage(MyApp.getUserData().accessToken, imageBody)
                .enqueue(new Callback<BaseResponse<ImageData>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ImageData>> call, Response<BaseResponse<ImageData>> res) {
                        uploadingDialog.dismiss();
                        // There are three failure paths with different codes: a non-2xx HTTP
                        // status shows that status, a body that AppHelper does not count as
                        // success shows its response code, and a success without an image id shows
                        // the fixed code -2.
                        if (!res.isSuccessful()) {
                            DialogUtils.showServerError(UserInfoActivity.this, res.code());
                        } else {
                            BaseResponse<ImageData> response = res.body();
                            if (AppHelper.isSuccess(response)) {
                                KLog.i("upload image response: " + response.toString());
                                if (!TextUtils.isEmpty(response.data.imageId)) {
                                    onImageUploaded(response.data.imageId, finalAvatarFile);
                                } else {
                                    DialogUtils.showServerError(UserInfoActivity.this, -2);
                                }
                            } else {
                                DialogUtils.showServerError(UserInfoActivity.this, AppHelper.getResponseCode(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<ImageData>> call, Throwable throwable) {
                        // The dialog must be dismissed on this path as well, since a touch cannot
                        // close it.
                        uploadingDialog.dismiss();
                        DialogUtils.showNetworkError(UserInfoActivity.this);
                    }
                });
    }

    /**
     * Stores the server image id in the cached headImagePath and shows the local scaled file
     * instead of downloading the new image. It then posts ChangeProfileImageEvent with that file
     * so other subscribers can refresh their avatar too.
     */
    private void onImageUploaded(String headImageId, File imageFile) {
        MyApp.getUserData().headImagePath = headImageId;
        AppHelper.loadImageFile(ivProfile, imageFile);
        EventBus.getDefault().post(new ChangeProfileImageEvent(imageFile));
        DialogUtils.showToast(UserInfoActivity.this, R.string.profile_image_upload_succeed);
    }

    /**
     * Picks the prompt from the cached wxBinded flag; the unbind or bind call runs only from the
     * confirm listener, after that listener dismisses the dialog.
     */
    private void onWxBindClick() {
        if(MyApp.getUserData().wxBinded){
            DialogUtils.showConfirmDialog(this, R.string.hint_wx_unbind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    unbindWeixin();
                }
            });
        }else {
            DialogUtils.showConfirmDialog(UserInfoActivity.this, R.string.hint_wx_bind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bindWeixin();
                }
            });
        }
    }

    /**
     * Unbinds with the cached access token. Only when the server reports success does it flip both
     * the label and the cached flag, so later clicks offer binding; the error paths leave both
     * unchanged, and no progress dialog is shown.
     */
    private void unbindWeixin(){
        MyApp.getApiService().wxUnbind(MyApp.getUserData().accessToken).enqueue(new Callback<BaseResponse<Void>>() {
            @Override
            public void onResponse(Call<BaseResponse<Void>> call, Response<BaseResponse<Void>> res) {
                if (!res.isSuccessful()) {
                    DialogUtils.showServerError(UserInfoActivity.this, res.code());
                } else {
                    if (AppHelper.isSuccess(res.body())) {
                        tvWeixinBind.setText(R.string.unbinding);
                        MyApp.getUserData().wxBinded = false;
                        DialogUtils.showToast(UserInfoActivity.this, R.string.hint_unbinding_success);
                    } else {
                        DialogUtils.showServerError(UserInfoActivity.this, AppHelper.getResponseCode(res.body()));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Void>> call, Throwable throwable) {
                DialogUtils.showNetworkError(UserInfoActivity.this);
            }
        });
    }

    /**
     * Only sends the WeChat auth request and never touches the bind state. The label changes
     * later, and only through UpdateUserInfoEvent WXBIND.
     */
    private void bindWeixin() {
        // A false return means the auth request was not sent, so only that case shows a toast; a
        // true return just waits for the event.
        boolean ret = WeChatHelper.sendAuthRequest();
        KLog.d("wx bind ret=" + ret);
        if(!ret){
            DialogUtils.showToast(this, R.string.hint_wx_bind_fail);
        }
    }

    // OVERRIDE

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_user_info);

        UserData user = MyApp.getUserData();
        String headImagePath = user.headImagePath;
        if (!TextUtils.isEmpty(headImagePath)) {
            AppHelper.loadImageUrl(ivProfile,headImagePath);
        }
        tvGuideId.setText(user.guiderCode);
        tvPhone.setText(user.telephone);
        int wx_status;

        // Uses the same flag-to-label rule as onUpdateUserInfoEvent: true shows the binding string
        // and false shows the unbinding string.
        if (user.wxBinded){
            wx_status = R.string.binding;
        }else {
            wx_status = R.string.unbinding;
        }
        tvWeixinBind.setText(getResources().getString(wx_status));
    }

    @Override
    protected void initListeners() {
        layout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is created lazily on the first tap, and a popup rebuilt in
                // onRestoreInstanceState is reused here instead of being replaced.
                if (avatarDialog == null) {
                    avatarDialog = new PhotoPickerPopup(UserInfoActivity.this);
                }
                avatarDialog.show();
            }
        });
        layout_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning from this screen does not refresh the phone row; it is redrawn only
                // through UpdateUserInfoEvent PHONE.
                openActivity(ChangePhoneActivity.class);
            }
        });
        layout_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(ChangePasswordActivity.class);
            }
        });
        layout_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWxBindClick();
            }
        });
    }

    @Override
    protected void initData() {
        // Registration here pairs with unregisterEventBus in onDestroy; without it,
        // onUpdateUserInfoEvent and the WeChat bind result never reach this screen.
        registerEventBus(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera or gallery changes nothing. The request
        // codes must match the ones passed when the camera or gallery activity was started.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case 1:
                    KLog.i("Take photo finish");
                    // The camera result carries the photo in the Uri held by the popup rather than
                    // in data, which is why the popup state must survive recreation.
                    handleSelectedImage(avatarDialog.getPhotoUri());
                    break;
                // photo chosen from the gallery
                case 2:
                    KLog.i("Choose photo finish");
                    Uri selectedImage;
                    // The gallery returns the picked image's Uri in the result Intent; a null Uri
                    // shows a toast instead of uploading.
                    if ((selectedImage = data.getData()) != null) {
                        KLog.d("choose photo:" + selectedImage.toString());
                        handleSelectedImage(selectedImage);
                    } else {
                        KLog.e("choose photo failure");
                        DialogUtils.showToast(this, R.string.hint_choose_photo_failure);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the popup state only if the popup was ever created; without this, a camera photo
        // taken while the activity was destroyed could not be found afterwards.
        if (avatarDialog != null) {
            avatarDialog.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always builds a fresh popup and loads the saved state into it, so case 1 of
        // onActivityResult has a popup to read from after recreation.
        avatarDialog = new PhotoPickerPopup(this);
        avatarDialog.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus(this);
    }

    /**
     * Runs on the main thread because it sets view text. Type 1 redraws the WeChat label from the
     * cached flag, PHONE redraws the phone, and other types do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        UserData user = MyApp.getUserData();
        // The flag comes from the cache, not from the event, so whoever posts WXBIND must update
        // MyApp.getUserData().wxBinded first.
        if (event.type == UpdateUserInfoEvent.WXBIND) {
            int wx_status;
            if (user.wxBinded){
                wx_status = R.string.binding;
            }else {
                wx_status = R.string.unbinding;
            }
            tvWeixinBind.setText(getResources().getString(wx_status));
        } else if (event.type == UpdateUserInfoEvent.PHONE) {
            tvPhone.setText(user.telephone);
        }
    }

}
