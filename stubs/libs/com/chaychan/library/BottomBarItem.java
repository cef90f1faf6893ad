// Stand-in for BottomBarLayout's BottomBarItem (com.chaychan.library): only the members this app
// uses. A vertical LinearLayout tab (icon + label from the layout XML); setSelected(boolean),
// which LinearLayout passes on to its children, shows the selected state.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BottomBarItem extends LinearLayout {

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
