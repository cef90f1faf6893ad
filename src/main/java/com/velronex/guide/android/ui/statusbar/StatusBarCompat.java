/*
 * Sets the window's status bar colour on Lollipop and later, where that call exists. On every
 * version it marks the content's first child to fit system windows, so the content is padded below
 * the bar. If the content has no child yet, only the colour changes, so this must run after
 * setContentView.
 */
package com.velronex.guide.android.ui.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Colours the status bar and keeps the content below it.
 */
public class StatusBarCompat {

    public static void setStatusBarPadding(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(true);
        }
    }
}
