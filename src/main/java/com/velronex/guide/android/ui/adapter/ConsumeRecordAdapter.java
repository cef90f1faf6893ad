/*
 * Binds each consumption record to a row of the coin item layout, filling the user ID, time and
 * contribution text views from the record's own display methods.
 */
package com.velronex.guide.android.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velronex.guide.android.R;
import com.velronex.guide.android.model.entity.ConsumeData;

public class ConsumeRecordAdapter extends BaseQuickAdapter<ConsumeData, BaseViewHolder> {

    public ConsumeRecordAdapter() {
        // No initial data is given here, so rows appear only once data is handed to the base
        // adapter.
        super(R.layout.layout_velronex_coin_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumeData item) {
        bindData(helper, item);
    }

    protected void bindData(BaseViewHolder holder, ConsumeData data) {
        holder.setText(R.id.tv_user_id, data.displayUserID());
        holder.setText(R.id.tv_time, data.displayTime());
        holder.setText(R.id.tv_contribution, data.displayContribution());
    }
}
