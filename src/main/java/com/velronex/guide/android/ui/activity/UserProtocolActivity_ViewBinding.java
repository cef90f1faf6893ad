/*
 * Binds UserProtocolActivity's WebView field by id after the parent binding runs, and throws if
 * that view is absent or of another type.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class UserProtocolActivity_ViewBinding extends TitleBarActivity_ViewBinding {
  private UserProtocolActivity target;

  public UserProtocolActivity_ViewBinding(UserProtocolActivity target, View source) {
    super(target, source);

    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    UserProtocolActivity target = this.target;
    // A second unbind throws because target is cleared first; the field is nulled before the
    // parent clears its bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
