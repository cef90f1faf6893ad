/*
 * Connects LoginActivity's eight annotated view fields to the inflated layout after the parent
 * binding has set up the title bar fields. unbind nulls the same eight fields and then the
 * parent's. It works only once, because target is cleared before the check could pass again.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class LoginActivity_ViewBinding extends TitleBarActivity_ViewBinding {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    target.btnSign = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'btnSign'", Button.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    // tvGetCode is bound to the tv_fetch_code id, and below weixinSign is bound to image_weixin.
    // Because ids and field names differ, a rename must update both sides.
    target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_fetch_code, "field 'tvGetCode'", TextView.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.btnPwdSign = Utils.findRequiredViewAsType(source, R.id.btn_pwd_login, "field 'btnPwdSign'", Button.class);
    target.weixinSign = Utils.findRequiredViewAsType(source, R.id.image_weixin, "field 'weixinSign'", ImageView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSign = null;
    target.etPhone = null;
    target.etCode = null;
    target.tvGetCode = null;
    target.tvRegister = null;
    target.btnPwdSign = null;
    target.weixinSign = null;
    target.tvError = null;

    // The parent's fields are released last, mirroring the constructor, where the parent binds
    // first.
    super.unbind();
  }
}
