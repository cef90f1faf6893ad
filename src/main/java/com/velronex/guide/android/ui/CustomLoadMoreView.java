/*
 * Points the adapter library's LoadMoreView at one layout and its three state views, so the list
 * footer can show loading, failed or end. Each id returned must name a view inside
 * layout_load_more.
 */
package com.velronex.guide.android.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.velronex.guide.android.R;

/**
 * The lists' load-more footer.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.layout_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
