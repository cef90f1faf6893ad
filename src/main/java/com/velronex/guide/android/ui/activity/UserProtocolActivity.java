/*
 * Shows the user agreement page by loading a URL from a string resource into a WebView.
 * JavaScript, the wide viewport and overview mode are turned on so the page fits the screen width.
 */
package com.velronex.guide.android.ui.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.velronex.guide.android.R;

public class UserProtocolActivity extends TitleBarActivity {

    @BindView(R.id.webview) WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_protocol;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        initBackButton();
        setTitleRes(R.string.title_usr_protocol);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getResources().getString(R.string.velronex_user_protocol_url);
        webView.loadUrl(url);
    }
}
