/*
 * Binds the profile screen's views onto a MineFragment and releases them again. The constructor
 * looks up ten required views, rows, count texts, name, phone and profile image, and stores each
 * in a fragment field, while unbind nulls the same ten fields. The parent binding runs first on
 * construction and last on unbind, and a second unbind throws.
 */
package com.velronex.guide.android.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class MineFragment_ViewBinding extends TitleBarFragment_ViewBinding {
  /**
   * Null after unbind; the check in unbind relies on this.
   */
  private MineFragment target;

  public MineFragment_ViewBinding(MineFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view
    // has another class.
    target.layout_today_integration = Utils.findRequiredViewAsType(source, R.id.layout_today_integration, "field 'layout_today_integration'", LinearLayout.class);
    target.layout_yesterday_integration = Utils.findRequiredViewAsType(source, R.id.layout_yesterday_integration, "field 'layout_yesterday_integration'", LinearLayout.class);
    target.tvTodayIntegration = Utils.findRequiredViewAsType(source, R.id.tv_today_integration, "field 'tvTodayIntegration'", TextView.class);
    target.tvYesterDayIntegration = Utils.findRequiredViewAsType(source, R.id.tv_yesterday_integration, "field 'tvYesterDayIntegration'", TextView.class);
    // The field name differs from its id: layout_user_info is filled from header_layout.
    target.layout_user_info = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'layout_user_info'", LinearLayout.class);
    target.layout_msg_feedback = Utils.findRequiredViewAsType(source, R.id.layout_msg_feedback, "field 'layout_msg_feedback'", RelativeLayout.class);
    target.layout_phone_feedback = Utils.findRequiredViewAsType(source, R.id.layout_phone_feedback, "field 'layout_phone_feedback'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'ivProfile'", ImageView.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // The member is cleared right after this check, so a repeated unbind always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_today_integration = null;
    target.layout_yesterday_integration = null;
    target.tvTodayIntegration = null;
    target.tvYesterDayIntegration = null;
    target.layout_user_info = null;
    target.layout_msg_feedback = null;
    target.layout_phone_feedback = null;
    target.tvName = null;
    target.tvPhone = null;
    target.ivProfile = null;

    // The parent clears its own fields after this class's, the reverse of the constructor.
    super.unbind();
  }
}
