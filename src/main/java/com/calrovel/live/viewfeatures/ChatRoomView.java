/*
 * Each method hands the view one result the presenter has already fetched or parsed, so an
 * implementation only updates its widgets; the interface itself fixes no order between the calls.
 */
package com.calrovel.live.viewfeatures;

import android.widget.Chronometer;

import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.RankModel;
import com.galmeto.base.bean.EntenModel;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.UsepropConfigModel;
import com.galmeto.base.bean.user.BannerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The host room's chat panel as ChatRoomPresenter reports to it (on the UI thread).
 */
public interface ChatRoomView {
    void onEntenLoaded(EntenModel model);

    void updateGiftInfo(String coins);

    /**
     * Member list, counts and refresh time arrive in one call, so the rank panel can be redrawn as
     * a whole.
     */
    void onRankUpdated2(List<MamberModel> list, long fansCount, long talesCount, long refreshTime, int newPartnerCount, boolean isNewPartner);

    void onPropConfigLoaded(UsepropConfigModel config);

    void onFollowResult(String code);

    void onRankUpdated(RankModel rank);

    void showBanners(ArrayList<BannerModel> dataList);

    void onSendMessage(String method, String data, UsepropConfigModel config);

    void onGiftSent(String giftData, String count, GiftModel model, boolean isSpecialGift);

    /**
     * Carries the room's Chronometer along with the summary and join count.
     */
    void onLiveEnd(long joinCount, EndLiveModel summary, Chronometer timer);

    /** The reply to the PK cancel report. */
    void onPkResponse(String errcode, String errmsg);

    void showToast(String message);
}
