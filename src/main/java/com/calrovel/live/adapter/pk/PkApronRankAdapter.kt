/*
 * Lists PK contributor ranks, each row with an avatar, rank number, nickname, formatted shell
 * total, VIP badge and treasure-level icon. convert forwards each non-null item to
 * bindApronRankItem, which takes the rank from the order of data.
 */
package com.calrovel.live.adapter.pk

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calrovel.live.R
import com.calrovel.live.model.pk.PKApronModel
import com.calrovel.live.utils.Gilde.GlideHelper
import com.calrovel.live.utils.ScreenUtils
import com.calrovel.live.utils.Utility

class PkApronRankAdapter : BaseQuickAdapter<PKApronModel, BaseViewHolder>(R.layout.item_pk_apron_rank, mutableListOf()) {


    protected fun bindApronRankItem(helper: BaseViewHolder, item: PKApronModel) {
        GlideHelper.loadImage(helper.itemView.findViewById<ImageView>(R.id.iv_apron_head_img), item.avatar)
        // The rank is the item's index in data plus one, so the third entry shows "3". Equal items
        // all get the rank of the first match.
        helper.itemView.findViewById<TextView>(R.id.tv_pk_apron_rank).text = (data.indexOf(item) + 1).toString()
        helper.itemView.findViewById<TextView>(R.id.nickname).text = item.nickname
        helper.itemView.findViewById<TextView>(R.id.tv_apron_shell).text = "星光" + Utility.formatNumber(item.shell)
        val level = item.vip_level
        setVipLevelIcon(level, helper.itemView.findViewById<ImageView>(R.id.iv_apron_vip_level))
        // The drawable is looked up by name at runtime, so level 5 asks for
        // "level_treasure_icon_5".
        helper.itemView.findViewById<ImageView>(R.id.icon_apron_lv).setBackgroundResource(
                ScreenUtils.getResourceId(mContext, "drawable", "level_treasure_icon_${item.level}"))
    }

    /**
     * Only "1" to "4" map to a badge and other values hide it. VISIBLE is set first so that a
     * recycled row does not stay hidden.
     */
    private fun setVipLevelIcon(vip: String, v: ImageView) {
        v.visibility = View.VISIBLE
        when {
            vip == "1" -> v.setBackgroundResource(R.drawable.icon_vip_general_small)
            vip == "2" -> v.setBackgroundResource(R.drawable.icon_vip_gold_small)
            vip == "3" -> v.setBackgroundResource(R.drawable.icon_vip_diamond_small)
            vip == "4" -> v.setBackgroundResource(R.drawable.icon_vip_supremacy_small)
            else -> v.visibility = View.GONE
        }
    }

    override fun convert(helper: BaseViewHolder, item: PKApronModel?) {
        bindApronRankItem(helper, item!!)
    }

}
