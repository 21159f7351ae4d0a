/*
 * Shows the user's PK history with one MyListBean per row: a win or lose marker, the opponent's
 * avatar and nickname, and the shell earned. convert passes each non-null item to bindRecordItem.
 */
package com.calrovel.live.adapter.pk

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calrovel.live.R
import com.calrovel.live.model.pk.PkRecordModel
import com.calrovel.live.utils.Gilde.GlideHelper
import com.calrovel.live.utils.Utility

class PkRecordAdapter() : BaseQuickAdapter<PkRecordModel.MyListBean, BaseViewHolder>(R.layout.item_pk_record, mutableListOf()) {


    protected fun bindRecordItem(helper: BaseViewHolder, item: PkRecordModel.MyListBean) {
        //结果
        if ("1" == item?.pkResult) {
            helper.itemView.findViewById<ImageView>(R.id.pkResult).setBackgroundResource(R.drawable.pk_record_win)
        } else {
            helper.itemView.findViewById<ImageView>(R.id.pkResult).setBackgroundResource(R.drawable.pk_record_lose)
        }
        GlideHelper.loadImage(helper.itemView.findViewById<ImageView>(R.id.pkImg), item?.pkUidAvatar)
        helper.itemView.findViewById<TextView>(R.id.tvPkName).text = item?.pkUidNickname
        // The shell amount goes through Utility.formatNumber and is shown after the fixed label.
        helper.itemView.findViewById<TextView>(R.id.tvPkEarnings).text = "星光:${Utility.formatNumber(item?.myPkShell)}"
    }

    override fun convert(helper: BaseViewHolder, item: PkRecordModel.MyListBean?) {
        bindRecordItem(helper, item!!)
    }

}
