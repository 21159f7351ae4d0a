// Replacement for MagicIndicator's IPagerIndicator: the mark drawn under the tab titles, moved with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The title views, in order, whose bounds the indicator follows. */
    void onPositionDataProvide(List<View> titleViews);
}
