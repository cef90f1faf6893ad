/*
 * Binds the feedback text box and submit button of MessageFeedbackActivity on top of the title-bar
 * bindings that the superclass constructor sets up first, and clears both sets on unbind.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class MessageFeedbackActivity_ViewBinding extends TitleBarActivity_ViewBinding {
    private MessageFeedbackActivity target;

    public MessageFeedbackActivity_ViewBinding(MessageFeedbackActivity target, View source) {
        super(target, source);
        this.target = target;

        target.etFeedback = Utils.findRequiredViewAsType(source, R.id.etFeedback, "field 'etFeedback'", EditText.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        MessageFeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etFeedback = null;
        target.btnSubmit = null;

        // The superclass unbind runs last, after this class's own fields are cleared.
        super.unbind();
    }
}
