/*
 * Fills HomeDetailActivity's webView from the layout after the parent binding, and nulls it on
 * unbind. A second unbind throws because target is cleared first.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class HomeDetailActivity_ViewBinding extends TitleBarActivity_ViewBinding {
  private HomeDetailActivity target;

  public HomeDetailActivity_ViewBinding(HomeDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing or mistyped webview id fails here at binding time rather than later in initViews.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    HomeDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
