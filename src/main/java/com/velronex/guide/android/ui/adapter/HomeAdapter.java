/*
 * Binds each home entry to a row showing its title text and a title image that Picasso loads from
 * the entry's image source.
 */
package com.velronex.guide.android.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velronex.guide.android.R;
import com.velronex.guide.android.model.entity.HomeData;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class HomeAdapter extends BaseQuickAdapter<HomeData, BaseViewHolder> {
    public HomeAdapter() {
        super(R.layout.layout_home_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeData item) {
        bindData(helper, item);
    }

    protected void bindData(BaseViewHolder holder, HomeData data) {
        holder.setText(R.id.tv, data.title);

        ImageView ivTitle = holder.getView(R.id.iv);
        // The memory policies skip both reading and writing Picasso's memory cache, so every bind
        // decodes the image again instead of reusing an in-memory bitmap; the resize to the title
        // image dimensions gives centerCrop the target size it needs to fill the view.
        Picasso.with(ivTitle.getContext())
                .load(data.titleImage)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resizeDimen(R.dimen.title_image_width, R.dimen.title_image_height)
                .centerCrop()
                .into(ivTitle);
    }
}
