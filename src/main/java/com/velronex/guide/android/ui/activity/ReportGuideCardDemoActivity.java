/*
 * Lets the user choose or take a guide card image, uploads it and returns the server's image id to
 * the calling screen. A click on btnReport opens a PhotoPickerPopup, and its outcome arrives in
 * onActivityResult, which hands a Uri to handleSelectedImage. That method copies the image into a
 * local file and posts it as a multipart form. On success finishWithImage returns the id and local
 * path with RESULT_OK, and each failure path shows a message and finishes with RESULT_CANCELED.
 * The picker's state goes into the saved-instance Bundle so that a camera result can still find
 * its Uri after the activity is recreated.
 */
package com.velronex.guide.android.ui.activity;

import com.socks.library.KLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velronex.guide.android.R;
import com.velronex.guide.android.api.RetrofitClient;
import com.velronex.guide.android.model.entity.ImageData;
import com.velronex.guide.android.model.response.BaseResponse;
import com.velronex.guide.android.ui.PhotoPickerPopup;
import com.velronex.guide.android.util.AppHelper;
import com.velronex.guide.android.util.DialogUtils;
import com.velronex.guide.android.util.ImageUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ReportGuideCardDemoActivity extends AppCompatActivity {

    @BindView(R.id.btn_report)
    Button btnReport;

    /**
     * Created on the first click or on restore, then reused, so the photo Uri it holds is still
     * there when onActivityResult runs.
     */
    private PhotoPickerPopup photoPicker;

    /**
     * Every branch finishes the activity; on the upload branch the finish happens later, in the
     * Retrofit callback.
     */
    private void handleSelectedImage(Uri imageUri) {
        if (imageUri == null) {
            DialogUtils.showToast(this, R.string.hint_image_no_found);
            finishCancelled();
            return;
        }
        // The copy gives a real file whose name and contents can go into the multipart part; a
        // null result means the copy failed.
        final File imageFile = AppHelper.createPhotoFile(this, "guide_card.jpg");
        final File file = ImageUtils.copyUriToFile(this, imageUri, imageFile);
        if (file == null) {
            DialogUtils.showToast(this, R.string.hint_image_save_error);
            finishCancelled();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(ReportGuideCardDemoActivity.this)
                    .setTitle(R.string.uploading)
                    .setMessage(R.string.guide_card_uploading)
                    .create();
            // A stray tap cannot hide the progress while the request runs; only the two callbacks
            // dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The server receives a single form field named "image", always labelled image/jpeg.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", file.getName(), requestBody)
                    .build();
            RetrofitClient.getInstance().getApiService()
                    .uploadImage(multipartBody)
                    .enqueue(new Callback<BaseResponse<ImageData>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<ImageData>> call, Response<BaseResponse<ImageData>> resp) {
                            // Dismissed first so that no error message or finish leaves the
                            // progress dialog on screen.
                            dialog.dismiss();
                            // All three failures end the same way but report different codes: an
                            // HTTP error passes its status (e.g. 500), a body rejected by
                            // AppHelper.isSuccess passes AppHelper.getResponseCode, and an
                            // accepted body without an imageId passes -2.
                            if (!resp.isSuccessful()) {
                                DialogUtils.showServerError(ReportGuideCardDemoActivity.this, resp.code());
                                finishWithFailure();
                            } else {
                                BaseResponse<ImageData> r = resp.body();
                                if (AppHelper.isSuccess(r)) {
                                    KLog.i("upload image response: " + r.toString());
                                    // TextUtils.isEmpty treats both null and "" as a missing id.
                                    if (!TextUtils.isEmpty(r.data.imageId)) {
                                        finishWithImage(r.data.imageId, file.getAbsolutePath());
                                    } else {
                                        DialogUtils.showServerError(ReportGuideCardDemoActivity.this, -2);
                                        finishWithFailure();
                                    }
                                } else {
                                    DialogUtils.showServerError(ReportGuideCardDemoActivity.this, AppHelper.getResponseCode(r));
                                    finishWithFailure();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<ImageData>> call, Throwable t) {
                            // Transport failures, such as no connection, arrive here instead of in
                            // onResponse.
                            dialog.dismiss();
                            DialogUtils.showNetworkError(ReportGuideCardDemoActivity.this);
                            finishWithFailure();
                        }
                    });
        }
    }

    /**
     * Reuses the Intent that started this activity, so the caller gets its own extras back along
     * with guide_card_id and guide_card_path.
     */
    private void finishWithImage(String imageId, String imagePath) {
        KLog.i("imageId=" + imageId + ", imagePath=" + imagePath);
        Intent resultIntent = getIntent();
        resultIntent.putExtra("guide_card_id", imageId);
        resultIntent.putExtra("guide_card_path", imagePath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void showPhotoPicker() {
        if (photoPicker == null) {
            photoPicker = new PhotoPickerPopup(this);
        }
        photoPicker.show();
    }

    /**
     * Used after an upload or pick error has been shown; it gives the caller the same
     * RESULT_CANCELED as finishCancelled.
     */
    private void finishWithFailure() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, e.g. the user backing out of the picker, leaves this activity
        // open with no result set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 reads the Uri from the picker instead of from the result Intent;
                // code 2 takes it from data.getData().
                case 1:
                    KLog.d("ReportGuideCardActivity", "Take photo finish");
                    Uri photoUri = photoPicker.getPhotoUri();
                    handleSelectedImage(photoUri);
                    break;
                case 2:
                    KLog.d("ReportGuideCardActivity", "Choose photo finish");
                    Uri uri = data.getData();
                    if (uri != null) {
                        KLog.d("choose photo:" + uri.toString());
                        handleSelectedImage(uri);
                    } else {
                        KLog.e("choose photo failure");
                        DialogUtils.showToast(this, R.string.hint_choose_photo_failure);
                        finishWithFailure();
                    }
                    break;
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing to save if the picker was never opened.
        if (photoPicker != null) {
            photoPicker.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always builds a fresh picker, since the field itself is not kept across recreation, and
        // restores its saved state so request code 1 can still read the photo Uri.
        photoPicker = new PhotoPickerPopup(this);
        photoPicker.restoreState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_guide_card_demo);
        ButterKnife.bind(this);

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPicker();
            }
        });
    }
}
