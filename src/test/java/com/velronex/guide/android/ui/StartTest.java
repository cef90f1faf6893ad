package com.velronex.guide.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.velronex.guide.android.AppTestBase;
import com.velronex.guide.android.R;
import com.velronex.guide.android.ui.activity.LoginActivity;
import com.velronex.guide.android.ui.activity.SplashActivity;

import org.junit.Test;

import android.widget.TextView;

public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class);
        LoginActivity login = follow(splash, LoginActivity.class);
        assertEquals(string(R.string.title_phone_login), ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull((EditText) login.findViewById(R.id.etPhone));
        assertNotNull((EditText) login.findViewById(R.id.etCode));
    }
}
