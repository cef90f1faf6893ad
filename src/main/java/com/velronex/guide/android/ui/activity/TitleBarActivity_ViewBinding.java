/*
 * Fills and clears the two title bar fields for any TitleBarActivity. Subclass bindings call this
 * constructor first and this unbind last. A lookup throws if tv_title or ll_back is missing or has
 * another view type.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class TitleBarActivity_ViewBinding implements Unbinder {
    private TitleBarActivity target;

    public TitleBarActivity_ViewBinding(TitleBarActivity target, View source) {
        this.target = target;

        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        TitleBarActivity target = this.target;
        // Throws on a second unbind, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.ll_back = null;
    }
}
