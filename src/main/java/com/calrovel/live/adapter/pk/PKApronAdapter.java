/*
 * Shows the avatars of one PK side's supporters in a fixed item layout.
 */
package com.calrovel.live.adapter.pk;

import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.model.pk.PKApronModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Avatars of one side's top PK supporters.
 */
public class PKApronAdapter extends BaseQuickAdapter<PKApronModel, BaseViewHolder> {

    public PKApronAdapter(List<PKApronModel> data) {
        // The layout is fixed here, so callers pass only the data list.
        super(R.layout.item_pk_apron_rank, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PKApronModel item) {
        // Only the avatar is bound; other supporter fields are not shown.
        GlideHelper.loadAvatar((ImageView) helper.getView(R.id.iv_apron_head_img), item.getAvatar());
    }
}
