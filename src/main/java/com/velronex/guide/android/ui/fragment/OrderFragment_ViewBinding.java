/*
 * Wires OrderFragment's list and swipe-refresh views from the inflated root, after the superclass
 * constructor has bound the title-bar views, and clears them in unbind.
 * Utils.findRequiredViewAsType throws if a view is missing or of the wrong type, naming the field.
 * unbind clears this fragment's fields first, then the superclass ones; a second call throws
 * IllegalStateException.
 */
package com.velronex.guide.android.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class OrderFragment_ViewBinding extends TitleBarFragment_ViewBinding {
  private OrderFragment fragment;

  @UiThread
  public OrderFragment_ViewBinding(OrderFragment fragment, View source) {
    super(fragment, source);
    this.fragment = fragment;

    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    fragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    OrderFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mRecyclerView = null;
    fragment.mSwipeRefreshLayout = null;

    super.unbind();
  }
}
