/*
 * Binds the record list and swipe-refresh layout of VelronexCoinActivity on top of the
 * superclass's title-bar bindings, and clears them on unbind. Both ids are required, so a layout
 * missing either view makes the constructor throw.
 */
package com.velronex.guide.android.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class VelronexCoinActivity_ViewBinding extends TitleBarActivity_ViewBinding {
    private VelronexCoinActivity target;

    public VelronexCoinActivity_ViewBinding(VelronexCoinActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        VelronexCoinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is nulled first, so a repeated unbind throws instead of clearing the fields
        // twice.
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;

        // The superclass bindings are released last, after this class's own fields.
        super.unbind();
    }
}
