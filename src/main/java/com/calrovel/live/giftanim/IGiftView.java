package com.calrovel.live.giftanim;

import com.galmeto.base.bean.GiftAnimationModel;

/**
 * One gift track fed by AnimationFactory (from a worker thread).
 */
public interface IGiftView {
    boolean isShowing();

    /** Whether the model continues the combo shown now (same sender, same gift). */
    boolean isSameGift(GiftAnimationModel model);

    void showGift(GiftAnimationModel model);

    void reset();
}
