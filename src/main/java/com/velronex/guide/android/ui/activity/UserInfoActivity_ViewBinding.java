/*
 * Connects UserInfoActivity's annotated view fields to the views in its layout after the parent
 * binding has bound its own fields, and clears them again on unbind.
 */
package com.velronex.guide.android.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class UserInfoActivity_ViewBinding extends TitleBarActivity_ViewBinding {
  private UserInfoActivity target;

  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, using the quoted field
    // name in the message, so layout mismatches fail at bind time.
    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.imageViewProfile, "field 'ivProfile'", ImageView.class);
    target.tvGuideId = Utils.findRequiredViewAsType(source, R.id.tv_guide_id, "field 'tvGuideId'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvWeixinBind = Utils.findRequiredViewAsType(source, R.id.tv_weixin_bind, "field 'tvWeixinBind'", TextView.class);
    target.layout_profile = Utils.findRequiredViewAsType(source, R.id.layout_profile, "field 'layout_profile'", ConstraintLayout.class);
    target.layout_phone = Utils.findRequiredViewAsType(source, R.id.layout_phone, "field 'layout_phone'", ConstraintLayout.class);
    target.layout_password = Utils.findRequiredViewAsType(source, R.id.layout_password, "field 'layout_password'", ConstraintLayout.class);
    target.layout_weixin = Utils.findRequiredViewAsType(source, R.id.layout_weixin, "field 'layout_weixin'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice. The fields are
    // then nulled so the activity's views are released, and the parent clears its own fields last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivProfile = null;
    target.tvGuideId = null;
    target.tvPhone = null;
    target.tvWeixinBind = null;
    target.layout_profile = null;
    target.layout_phone = null;
    target.layout_password = null;
    target.layout_weixin = null;

    super.unbind();
  }
}
