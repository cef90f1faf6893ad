/*
 * Shows which auto-download choice is stored and hands a new choice back to the caller through
 * setResult. This screen writes no preference itself.
 */
package com.velronex.guide.android.ui.activity;

import android.content.Intent;
import android.view.View;

import com.velronex.guide.android.R;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.util.PrefsUtils;

/**
 * Picks the auto-download type and returns it under autoDownloadTypeKey: 0 only wifi, 1 never.
 */
public class DownloadApkSettingActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_apk_setting;
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_download_setting);
        // With nothing stored the default is 1, so the never row is ticked. A stored value other
        // than 0 or 1 ticks neither row.
        int type = PrefsUtils.getInt(PreferenceKeys.autoDownloadTypeKey, 1);
        findViewById(R.id.iv_only_wifi).setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.iv_never).setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.layout_only_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithType(0);
            }
        });
        findViewById(R.id.layout_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithType(1);
            }
        });
    }

    /**
     * The extra uses the preference key as its name, so the caller can read it and store it under
     * the same key.
     */
    private void finishWithType(int type) {
        Intent data = new Intent();
        data.putExtra(PreferenceKeys.autoDownloadTypeKey, type);
        setResult(RESULT_OK, data);
        finish();
    }
}
