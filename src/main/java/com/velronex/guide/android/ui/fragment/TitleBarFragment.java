/*
 * Base for fragments whose layout has a title bar with tv_title, iv_right, title_bar and
 * titlebar_divider, which TitleBarFragment_ViewBinding fills. Its helpers work only between that
 * binding and unbind. Subclasses use them to set the title text and colour and the bar background,
 * and to show the right-hand icon with a click listener.
 */
package com.velronex.guide.android.ui.fragment;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;

public abstract class TitleBarFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.titlebar_divider)
    View divider;

    /**
     * 显示右上方图标
     *
     * @param clickListener 右上角按钮监听事件
     */
    protected void setRightClickListener(View.OnClickListener clickListener) {
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(clickListener);
    }

    protected void setTitleRes(@StringRes int id) {
        tv_title.setText(getResources().getString(id));
    }

    protected void setTitleColor(@ColorRes int id) {
        tv_title.setTextColor(getResources().getColor(id));
    }

    protected void setTitleBarColor(@ColorRes int id) {
        // Colouring the bar hides the divider, but INVISIBLE still keeps the divider's space in
        // the layout, unlike GONE.
        divider.setVisibility(View.INVISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(id));
    }
}
