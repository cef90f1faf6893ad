package com.velronex.guide.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.AppHelper;

/**
 * Offers camera (request code 1, photo written to getPhotoUri()) or gallery (request code 2, the
 * picked image comes back as the result's data). The activity handles both in onActivityResult.
 */
public class PhotoPickerPopup {

    private final Activity activity;

    private Uri photoUri;

    public PhotoPickerPopup(Activity activity) {
        this.activity = activity;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    /** Keeps the camera's output Uri for an activity that is recreated while the camera is open. */
    public void saveState(Bundle outState) {
        outState.putParcelable("photoUri", photoUri);
    }

    public void restoreState(Bundle savedState) {
        photoUri = savedState.getParcelable("photoUri");
    }

    public void show() {
        String[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_choose_photo)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                })
                .show();
    }

    private void takePhoto() {
        photoUri = Uri.fromFile(AppHelper.createPhotoFile(activity, "photo.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, 1);
    }

    private void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }
}
