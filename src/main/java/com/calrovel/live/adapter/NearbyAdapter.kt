/*
 * Binds each LiveModel to a nearby-stream cell with a square rounded cover, an optional distance,
 * the host name, viewer count, level and address. The library calls convert for each bound row,
 * and convert hands the non-null item to bindNearbyItem.
 */
package com.calrovel.live.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calrovel.live.R
import com.calrovel.live.utils.Gilde.GlideHelper
import com.calrovel.live.utils.ScreenUtils
import com.galmeto.base.bean.live.LiveModel

/**
 * <pre>
 *     desc   :
 *          附近
 * </pre>
 */
class NearbyAdapter(layoutResId: Int, data: List<LiveModel>?) : BaseQuickAdapter<LiveModel, BaseViewHolder>(layoutResId, data) {

    /**
     * 附近
     */
    protected fun bindNearbyItem(viewHolder: BaseViewHolder, item: LiveModel) {
        // The cover is made square at one third of the screen width, so a 1080 px screen gives a
        // 360 by 360 cover; assigning the params back applies the new size.
        val params = viewHolder.getView<ImageView>(R.id.iv_nearby_cover).layoutParams
        params.width = ScreenUtils.getScreenWidth(viewHolder.itemView.context) / 3
        params.height = ScreenUtils.getScreenWidth(viewHolder.itemView.context) / 3
        viewHolder.getView<ImageView>(R.id.iv_nearby_cover).layoutParams = params
        //渲染图片
        GlideHelper.loadRoundedImage(viewHolder.getView<ImageView>(R.id.iv_nearby_cover), item.cover, 4)
        // Both branches set visibility because rows are reused. A null or empty distance hides the
        // label, otherwise "2.5" shows as "2.5km".
        if (TextUtils.isEmpty(item.distance)) {
            viewHolder.setVisible(R.id.tv_nearby_distance, false)
        } else {
            viewHolder.setVisible(R.id.tv_nearby_distance, true)
            viewHolder.setText(R.id.tv_nearby_distance, "${item.distance}km")
        }
        //主播nick
        viewHolder.setText(R.id.tv_nearby_name, item.host.username)
        //观众数量
        viewHolder.setText(R.id.tv_nearby_number, "${item.watchCount}人看")
        viewHolder.setText(R.id.tv_nearby_icon, item.level.toString())
        // A null lbs or an empty address falls back to the fixed "未知" label.
        viewHolder.setText(R.id.tv_nearby_location, if (TextUtils.isEmpty(item.lbs?.address)) "未知" else item?.lbs?.address)
    }

    override fun convert(helper: BaseViewHolder, item: LiveModel?) {
        bindNearbyItem(helper, item!!)
    }
}
