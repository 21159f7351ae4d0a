/*
 * Adapter for an endless vertical pager of live covers: it reports Integer.MAX_VALUE items
 * whenever data is not empty and maps each position onto the real list with modulo.
 */
package com.calrovel.live.room.viewpage

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quararen.imageloader.ImageLoader
import com.calrovel.live.R
import com.galmeto.base.bean.live.LiveModel

class VerticalAdapter :
        BaseQuickAdapter<LiveModel, BaseViewHolder>(R.layout.item_vertical_page) {

    override fun convert(helper: BaseViewHolder?, item: LiveModel?) {
        ImageLoader.with(mContext).load(item?.cover).thumbnail(0.1f).into(helper!!.getView<ImageView>(R.id.iv_cover))
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 3 items, position 7 maps to index 1 for both the view type and the item.
        return super.getItemViewType(position % data.size)
    }

    override fun getItem(position: Int): LiveModel? {
        return data[position % data.size]
    }

    override fun getItemCount(): Int {
        // An empty list reports 0, so no position is requested and the modulo never divides by
        // zero.
        return if (data.isEmpty()) 0 else Integer.MAX_VALUE
    }
}
