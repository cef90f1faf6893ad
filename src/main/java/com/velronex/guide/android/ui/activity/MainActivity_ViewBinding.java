/*
 * Binds MainActivity's content pager and bottom bar fields to views found by id in the given
 * source view, and clears both fields again on unbind. Utils.findRequiredViewAsType throws when a
 * view is missing or of another type.
 */
package com.velronex.guide.android.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaychan.library.BottomBarLayout;
import com.velronex.guide.android.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mVpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mVpContent'", ViewPager.class);
        target.mBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bbl, "field 'mBottomBarLayout'", BottomBarLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Each binding may be cleared once; a second unbind throws instead of silently nulling the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVpContent = null;
        target.mBottomBarLayout = null;
    }
}
