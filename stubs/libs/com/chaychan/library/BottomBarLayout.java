// Stand-in for BottomBarLayout (com.chaychan.library.BottomBarLayout): only the members this app
// calls. Keeps one BottomBarItem child selected, in step with a ViewPager.
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int position);
    }

    private final List<BottomBarItem> items = new ArrayList<BottomBarItem>();
    private ViewPager viewPager;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem = 0;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectItems();
    }

    /** Follows the pager's page changes; a tap on an item moves the pager. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        ensureItems();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // selection only: the listener is told by the tap path
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    /** Selects the item and moves the pager there; the listener is not called. */
    public void setCurrentItem(int position) {
        ensureItems();
        select(position);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private void ensureItems() {
        if (items.isEmpty()) {
            collectItems();
        }
    }

    private void collectItems() {
        items.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                final int position = items.size();
                items.add((BottomBarItem) child);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemTapped(position);
                    }
                });
            }
        }
        select(currentItem);
    }

    private void onItemTapped(int position) {
        select(position);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(items.get(position), position);
        }
    }

    /** Marks only the item at position as selected; out-of-range positions are ignored. */
    private void select(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentItem = position;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
    }
}
