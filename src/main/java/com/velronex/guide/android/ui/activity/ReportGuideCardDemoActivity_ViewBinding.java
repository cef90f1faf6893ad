package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velronex.guide.android.R;

/**
 * Binds only btnReport. Construction throws if R.id.btn_report is missing or is not a Button.
 */
public class ReportGuideCardDemoActivity_ViewBinding implements Unbinder {
    private ReportGuideCardDemoActivity target;

    public ReportGuideCardDemoActivity_ViewBinding(ReportGuideCardDemoActivity target, View source) {
        this.target = target;

        target.btnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'btnReport'", Button.class);
    }

    @Override
    public void unbind() {
        ReportGuideCardDemoActivity target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnReport = null;
    }
}
