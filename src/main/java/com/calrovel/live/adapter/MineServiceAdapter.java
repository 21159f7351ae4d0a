/*
 * Shows MineMune menu entries in item_mine_use cells, each with a text label and an icon. The
 * adapter starts with an empty list.
 */
package com.calrovel.live.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrovel.live.R;
import com.calrovel.live.fragment.redpacket.MineMune;

import java.util.ArrayList;

public class MineServiceAdapter extends BaseQuickAdapter<MineMune, BaseViewHolder> {
    public MineServiceAdapter() {
        super(R.layout.item_mine_use, new ArrayList() );
    }

    @Override
    protected void convert(BaseViewHolder helper, MineMune item) {
        bindServiceItem(helper,(MineMune)item);
    }

    protected void bindServiceItem(BaseViewHolder helper, MineMune item){
        helper.setText(R.id.tvMineText,item.text);
        // count is used as a drawable resource id here, not as a number shown to the user.
        helper.setImageResource(R.id.ivMineUse,item.count);
    }
}
