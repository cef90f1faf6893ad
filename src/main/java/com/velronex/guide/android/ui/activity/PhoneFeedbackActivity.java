/*
 * Small screen offering to call the number passed in the "phone" extra. The call button shows that
 * number as its text. Tapping it dials through DialogUtils.dialPhone and closes the screen, and
 * cancel only closes it.
 */
package com.velronex.guide.android.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.velronex.guide.android.R;
import com.velronex.guide.android.util.DialogUtils;

public class PhoneFeedbackActivity extends AppCompatActivity {
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_feedback);

        // The extra is read once and kept in a field so the click listener below can use it.
        phoneNumber = getIntent().getStringExtra("phone");

        Button btnCall = findViewById(R.id.btn_phone_call);
        btnCall.setText(phoneNumber);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dialPhone(v.getContext(), phoneNumber);
                finish();
            }
        });
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
