/*
 * Binds the forgot-password link, sign button, password box and phone box of PasswordLoginActivity
 * on top of the superclass's title-bar bindings, and clears them on unbind. The four ids are
 * required. If any is missing or of the wrong widget type, the constructor throws before the
 * activity can use the fields.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class PasswordLoginActivity_ViewBinding extends TitleBarActivity_ViewBinding {
    private PasswordLoginActivity target;

    public PasswordLoginActivity_ViewBinding(PasswordLoginActivity target, View source) {
        super(target, source);
        this.target = target;

        target.tvForgetPassword = Utils.findRequiredViewAsType(source, R.id.tv_forget_password, "field 'tvForgetPassword'", TextView.class);
        target.btnSign = Utils.findRequiredViewAsType(source, R.id.btn_sign, "field 'btnSign'", Button.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    }

    @Override
    public void unbind() {
        PasswordLoginActivity target = this.target;
        // A second unbind throws, so the target reference doubles as the "still bound" flag.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvForgetPassword = null;
        target.btnSign = null;
        target.etPassword = null;
        target.etPhone = null;

        // The superclass bindings are released after this class's fields are nulled.
        super.unbind();
    }
}
