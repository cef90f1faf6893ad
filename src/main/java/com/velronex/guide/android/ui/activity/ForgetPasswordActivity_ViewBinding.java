/*
 * Binds and unbinds the view fields of ForgetPasswordActivity for the ButterKnife annotations
 * there. The constructor lets the parent binding fill the title bar fields first, then looks up
 * each view by id in source and casts it to its field type. unbind reverses this and can run only
 * once.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class ForgetPasswordActivity_ViewBinding extends TitleBarActivity_ViewBinding {
  private ForgetPasswordActivity target;

  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails at binding time when an id is absent from the layout or has
    // another view type, and names the field in its message.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etPasswordNew = Utils.findRequiredViewAsType(source, R.id.etPasswordNew, "field 'etPasswordNew'", EditText.class);
    target.etPasswordNew2 = Utils.findRequiredViewAsType(source, R.id.etPasswordNew2, "field 'etPasswordNew2'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above and throw
    // instead of touching released views.
    this.target = null;

    target.etPhone = null;
    target.tvGetCode = null;
    target.etCode = null;
    target.etPasswordNew = null;
    target.etPasswordNew2 = null;
    target.btnSubmit = null;

    super.unbind();
  }
}
