/*
 * Fills TitleBarFragment's four title-bar fields from the inflated root and clears them in unbind.
 * Subclass bindings such as OrderFragment_ViewBinding call this constructor first and this unbind
 * last. tv_title and iv_right are cast to their declared types, while title_bar and
 * titlebar_divider are taken as plain Views.
 */
package com.velronex.guide.android.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class TitleBarFragment_ViewBinding implements Unbinder {
    private TitleBarFragment target;

    @UiThread
    public TitleBarFragment_ViewBinding(TitleBarFragment target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
        target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.divider = Utils.findRequiredView(source, R.id.titlebar_divider, "field 'divider'");
    }

    @CallSuper
    @Override
    public void unbind() {
        TitleBarFragment target = this.target;
        // @CallSuper requires any overriding unbind to end up here. Clearing target makes a second
        // unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.iv_right = null;
        target.titleBar = null;
        target.divider = null;
    }
}
