/*
 * Binds the booking screen's views onto a BookFragment and releases them again. The constructor
 * looks up eleven required views in the inflated layout and stores each in a field of the
 * fragment, and unbind nulls the same eleven fields. The parent binding runs first on construction
 * and last on unbind, so it wraps this class's work, and a binding can be cleared only once.
 */
package com.velronex.guide.android.ui.fragment;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.velronex.guide.android.R;

public class BookFragment_ViewBinding extends TitleBarFragment_ViewBinding {
  /**
   * Holds the fragment until unbind; null afterwards, which is how a second unbind is detected.
   */
  private BookFragment target;

  public BookFragment_ViewBinding(BookFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent from source or the view is
    // of another class, so a layout mismatch shows up at bind time.
    target.layout_meal_time = Utils.findRequiredViewAsType(source, R.id.layout_meal_time, "field 'layout_meal_time'", ConstraintLayout.class);
    // The field and id names differ here: tvMealDate is filled from the tv_meal_time view.
    target.tvMealDate = Utils.findRequiredViewAsType(source, R.id.tv_meal_time, "field 'tvMealDate'", TextView.class);
    target.layout_travel = Utils.findRequiredViewAsType(source, R.id.layout_travel, "field 'layout_travel'", ConstraintLayout.class);
    target.layout_meal_type = Utils.findRequiredViewAsType(source, R.id.layout_meal_type, "field 'layout_meal_type'", ConstraintLayout.class);
    target.layout_meal_people = Utils.findRequiredViewAsType(source, R.id.layout_meal_people, "field 'layout_meal_people'", ConstraintLayout.class);
    target.layout_meal_standard = Utils.findRequiredViewAsType(source, R.id.layout_meal_standard, "field 'layout_meal_standard'", ConstraintLayout.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.tvTravel = Utils.findRequiredViewAsType(source, R.id.tv_travel_name, "field 'tvTravel'", TextView.class);
    target.tvMealType = Utils.findRequiredViewAsType(source, R.id.tv_meal_type, "field 'tvMealType'", TextView.class);
    target.tvMealPeople = Utils.findRequiredViewAsType(source, R.id.tv_meal_people, "field 'tvMealPeople'", TextView.class);
    target.tvMealStandard = Utils.findRequiredViewAsType(source, R.id.tv_meal_standard, "field 'tvMealStandard'", TextView.class);
  }

  @Override
  public void unbind() {
    BookFragment target = this.target;
    // The member is cleared right after this check, so calling unbind twice always throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_meal_time = null;
    target.tvMealDate = null;
    target.layout_travel = null;
    target.layout_meal_type = null;
    target.layout_meal_people = null;
    target.layout_meal_standard = null;
    target.btnSubmit = null;
    target.tvTravel = null;
    target.tvMealType = null;
    target.tvMealPeople = null;
    target.tvMealStandard = null;

    // The parent clears its own fields last, the reverse of the constructor, where it binds first.
    super.unbind();
  }
}
