/*
 * Shows a web page in an embedded WebView, taking the page address and the title bar text from the
 * launching intent's "url" and "title" extras.
 */
package com.velronex.guide.android.ui.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.velronex.guide.android.R;
import com.socks.library.KLog;

public class HomeDetailActivity extends TitleBarActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_detail;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        initBackButton();
        setTitleText(title);
        KLog.d("title:" + title);
        KLog.d("url:" + url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //缩放至屏幕的大小
        settings.setUseWideViewPort(true);
        //适应内容大小
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }
}
