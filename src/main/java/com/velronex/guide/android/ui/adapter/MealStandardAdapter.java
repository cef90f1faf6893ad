/*
 * Binds each meal standard option to a row showing its amount and a selection marker whose
 * visibility follows the option's flag.
 */
package com.velronex.guide.android.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velronex.guide.android.R;
import com.velronex.guide.android.model.entity.MealStandardData;

public class MealStandardAdapter extends BaseQuickAdapter<MealStandardData, BaseViewHolder> {
    public MealStandardAdapter() {
        super(R.layout.layout_meal_standard_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MealStandardData item) {
        bindData(helper, item);
    }

    protected void bindData(BaseViewHolder holder, MealStandardData data) {
        holder.setText(R.id.tv_money, String.valueOf(data.money));
        // INVISIBLE rather than GONE keeps the marker's space, so row content does not shift when
        // the selection changes.
        holder.getView(R.id.iv_select).setVisibility(data.ivVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
