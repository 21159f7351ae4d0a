/*
 * Shows a dialog with a ViewPager of two list pages and a tab strip above it. The tab strip's
 * adapter builds one title per entry in tabTitles. Tapping a title moves the pager to that page,
 * and ViewPagerHelper.bind makes the tab highlight follow swipes. All setup runs from
 * onViewCreated because the synthetic view references need the inflated layout.
 */
package com.calrovel.live.fragment.pklive

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calrovel.live.R
import com.calrovel.live.adapter.MyFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_pk_list_control.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class PKListControlFragment : DialogFragment() {
    /**
     * getCount returns this array's size, so it should stay equal to the number of pages added in
     * setupViewPager. A tap on a title sets currentItem to that title's index.
     */
    private val tabTitles = arrayOf("在线主播","关注主播")

    companion object {
        fun newInstance() = PKListControlFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, before the dialog is built, for the translucent
        // no-title theme to apply.
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pk_list_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViewPager()
    }

    private fun setupViewPager() {
      // The two pages are separate instances built the same way by newInstance, with no arguments
      // that set them apart.
      val list : MutableList<PKListFragment> = mutableListOf()
        list.add(PKListFragment.newInstance())
        list.add(PKListFragment.newInstance())

        setupMagicIndicator()

        // Using childFragmentManager nests the pages under this dialog, so they follow its
        // lifecycle.
        vp_pk_list.adapter = MyFragmentPagerAdapter(childFragmentManager, list)
        vp_pk_list.currentItem = 0
    }

    private fun setupMagicIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context).apply {
                    text = tabTitles[index]
                    textSize = 19f
                    normalColor = Color.parseColor("#9B9B9B")
                    selectedColor = Color.parseColor("#12DCE2")
                    setOnClickListener {
                        // Each listener captures its own index, so tapping the second title moves
                        // the pager to item 1.
                        vp_pk_list.currentItem = index
                    }
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // fixed-width line under the selected tab
                    mode = 2
                    // The 3 dp offset is converted to pixels for the screen density.
                    yOffset = UIUtil.dip2px(context, 3.0).toFloat()
                    setColors(Color.parseColor("#12DCE2"))

                }
            }
        }
        mi_pk_list_type.navigator = commonNavigator
        // This call runs after the navigator is attached, linking the tab strip to page changes.
        ViewPagerHelper.bind(mi_pk_list_type, vp_pk_list)
    }
}
