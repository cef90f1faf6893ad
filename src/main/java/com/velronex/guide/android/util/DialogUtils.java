/*
 * Shared UI helpers: short toasts for messages, string resources and server error codes, a
 * one-field input dialog that lets its callback veto closing, a confirm/cancel dialog, and a
 * dialer launch. All methods are static and need a Context able to show UI or start activities.
 */
package com.velronex.guide.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velronex.guide.android.R;

public class DialogUtils {
    public static void showNetworkError(Context context){
        // Shown as a short toast, the same way showMessage and showToast display text.
        showToast(context, R.string.hint_network_error_retry);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public interface InputCallback {
        /**
         * Return true to close the dialog; return false to keep it open, for example to reject
         * invalid input.
         */
        boolean onInputConfirm(String data);
    }

    /**
     * unitId and hintId are string resource ids. The inflated layout must contain tv_unit,
     * et_input and btn_confirm, because each view is looked up by those ids.
     */
    public static void showInputDialog(Context context, int unitId, int hintId, final InputCallback callback) {
        View popWindow = View.inflate(context, R.layout.layout_dialog_input, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(popWindow).create();

        // set decription texts
        TextView tvUnit = popWindow.findViewById(R.id.tv_unit);
        tvUnit.setText(unitId);

        final EditText etInput = popWindow.findViewById(R.id.et_input);
        etInput.setHint(hintId);

        Button btnConfirm = popWindow.findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String inputContent = etInput.getText().toString();

                if (callback != null) {
                    // With a callback, the dialog closes only when the callback accepts the text;
                    // with no callback, any click closes it.
                    if(callback.onInputConfirm(inputContent)) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }


    public static void showConfirmDialog(Context context, int messageId, DialogInterface.OnClickListener listener) {

        // The positive button runs the caller's listener, and AlertDialog closes itself after any
        // button click; the negative button only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage(messageId)
                .setPositiveButton("确认", listener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Touching outside does not close the dialog, so the user has to choose one of the
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Dial phone.
     *
     * @param context     activity context
     * @param phoneNumber phone number
     */
    public static void dialPhone(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. NEW_TASK
        // allows starting it from a non-activity context.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }

    public static void showServerError(Context context, int errReason) {
        // Uses the same generic text as AppHelper's default error branch, with errReason formatted
        // in.
        showMessage(context, context.getResources().getString(R.string.hint_server_error_code, errReason));
    }
}
