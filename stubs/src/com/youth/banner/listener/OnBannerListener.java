// Replacement for Banner 1.4's OnBannerListener: OnBannerClick(position) reports a click on a banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
