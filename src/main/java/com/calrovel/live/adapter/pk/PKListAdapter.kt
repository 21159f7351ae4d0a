/*
 * Shows PK candidates, each row with nickname, user id, an anchor star badge, a member-level
 * bitmap, an avatar and a request button. convert passes each non-null item to bindPkListItem,
 * which calls setAnchorStarLevel to pick the badge.
 */
package com.calrovel.live.adapter.pk

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calrovel.live.R
import com.calrovel.live.model.pk.PKListModel
import com.calrovel.live.utils.Gilde.GlideHelper
import com.calrovel.live.utils.UserMemberLevel

class PKListAdapter() : BaseQuickAdapter<PKListModel, BaseViewHolder>(R.layout.item_pk_list, mutableListOf()) {

    protected fun bindPkListItem(helper: BaseViewHolder, item: PKListModel) {
        helper.setText(com.luobo.video.R.id.nickname, item.nickname)
        helper.setText(R.id.tv_user_id, item.uid)
        // When star is empty the icon is hidden, so it does not keep whatever a previously bound row
        // set.
        if (!TextUtils.isEmpty(item.star)) {  //主播等级
            setAnchorStarLevel(helper.itemView.findViewById<ImageView>(R.id.iv_anchor_star), item.star)
        } else {
            helper.itemView.findViewById<ImageView>(R.id.iv_anchor_star).visibility = View.GONE
        }
        // A new UserMemberLevel is built from the adapter context on every bind to produce the
        // level bitmap.
        helper.setImageBitmap(R.id.icon_lv, UserMemberLevel(mContext).loadLevelBitmap(item.level))
        GlideHelper.loadImage(helper.getView<View>(R.id.iv_head_img) as ImageView, item.avatar)
        // Registering the button sends its taps to the listener set through
        // setOnItemChildClickListener rather than to the row click.
        helper.addOnClickListener(R.id.tv_request_pk)
    }

    /**
     * Only the strings "1" to "6" pick a badge, and anything else, such as "0" or "7", hides the
     * view. VISIBLE is set first so that a reused row hidden earlier shows again.
     */
    private fun setAnchorStarLevel(v: View, star: String) {
        v.visibility = View.VISIBLE
        when (star) {
            "1" -> v.setBackgroundResource(R.drawable.anchor_level_1)
            "2" -> v.setBackgroundResource(R.drawable.anchor_level_2)
            "3" -> v.setBackgroundResource(R.drawable.anchor_level_3)
            "4" -> v.setBackgroundResource(R.drawable.anchor_level_4)
            "5" -> v.setBackgroundResource(R.drawable.anchor_level_5)
            "6" -> v.setBackgroundResource(R.drawable.anchor_level_6)
            else -> v.visibility = View.GONE
        }
    }

    override fun convert(helper: BaseViewHolder, item: PKListModel?) {
        // A null item throws NullPointerException here.
        bindPkListItem(helper, item!!)
    }

}
