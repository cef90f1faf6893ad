/*
 * Fills the view fields of a RegisterActivity from its inflated layout and clears them again on
 * unbind. The constructor lets the TitleBarActivity binding fill the title bar fields first and
 * then looks up each registration view by id. Unbind clears these fields first and then hands over
 * to the parent, so the title bar fields are cleared last.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class RegisterActivity_ViewBinding extends TitleBarActivity_ViewBinding {
    /**
     * Holds the activity until unbind; null afterwards marks the binding as already cleared.
     */
    private RegisterActivity target;

    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws an IllegalStateException naming the quoted field if the id is missing
        // from the layout or the view has another type, so the layout must contain all eleven ids.
        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        // Field names do not always match the ids: etVerificationCode comes from etCode,
        // etPhoneNumber from etPhone, and further down btnRegister from btn_submit and
        // btnUploadGuideCard from image_button_add.
        target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etVerificationCode'", EditText.class);
        target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhoneNumber'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
        target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
        target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnRegister'", Button.class);
        target.btnUploadGuideCard = Utils.findRequiredViewAsType(source, R.id.image_button_add, "field 'btnUploadGuideCard'", ImageButton.class);
        target.ivGuideCard = Utils.findRequiredViewAsType(source, R.id.iv_guide_card, "field 'ivGuideCard'", ImageView.class);
        target.tvHintReportGuideCard = Utils.findRequiredViewAsType(source, R.id.tv_report_guide_card, "field 'tvHintReportGuideCard'", TextView.class);
        target.tvUserProtocol = Utils.findRequiredViewAsType(source, R.id.tv_user_protocol, "field 'tvUserProtocol'", TextView.class);
    }

    @Override
    public void unbind() {
        RegisterActivity target = this.target;
        // A second unbind fails here instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etName = null;
        target.etVerificationCode = null;
        target.etPhoneNumber = null;
        target.etPassword = null;
        target.tvGetCode = null;
        target.cbAgree = null;
        target.btnRegister = null;
        target.btnUploadGuideCard = null;
        target.ivGuideCard = null;
        target.tvHintReportGuideCard = null;
        target.tvUserProtocol = null;

        // Runs after this class's own fields are cleared, the reverse of the constructor, which
        // binds the parent's views first.
        super.unbind();
    }
}
