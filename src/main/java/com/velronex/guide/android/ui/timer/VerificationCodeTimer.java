/*
 * Drives a 60-second resend countdown on a text view. startCountdown disables the view and greys
 * its text, onTick shows the remaining seconds once a second, and onFinish restores the clickable
 * label and the velronex color. stopCountdown cancels early and applies the same restore.
 */
package com.velronex.guide.android.ui.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.socks.library.KLog;
import com.velronex.guide.android.R;

public class VerificationCodeTimer extends CountDownTimer {
    private TextView textView;

    public VerificationCodeTimer(TextView tv) {
        super(60 * 1000, 1000);
        this.textView = tv;
    }

    public void startCountdown() {
        textView.setClickable(false);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.disabled));
        super.start();
    }

    public void stopCountdown() {
        this.cancel();
        this.onFinish();
    }

    @Override
    public void onFinish() {
        textView.setClickable(true);
        textView.setText(R.string.get_verification_code);
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.velronex));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows 59.
        int value = (int)(millisUntilFinished / 1000);
        KLog.d("onTick: " + value);
        textView.setText(value + "s后重新发送");
    }
}
