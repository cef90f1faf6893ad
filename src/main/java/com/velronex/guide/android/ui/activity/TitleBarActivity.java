/*
 * Base for screens that share a title bar: subclasses set the title and can turn on the back area,
 * which setBackClickListener or initBackButton makes visible. TitleBarActivity_ViewBinding fills
 * both fields, so every subclass layout must contain tv_title and ll_back.
 */
package com.velronex.guide.android.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.velronex.guide.android.R;

public abstract class TitleBarActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.ll_back)
    LinearLayout ll_back;

    protected void setBackClickListener(View.OnClickListener listener) {
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(listener);
    }

    protected void setTitleText(String title) {
        tv_title.setText(title);
    }

    protected void setTitleRes(int title) {
        tv_title.setText(getResources().getString(title));
    }

    /**
     * Same as setBackClickListener with a listener that only finishes this activity.
     */
    protected void initBackButton() {
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBarActivity.this.finish();
            }
        });
    }
}
