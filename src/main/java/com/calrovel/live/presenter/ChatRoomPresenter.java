/*
 * Bridges the chat room screen to the server: each public method sends one request through the
 * HttpAction singleton with the signed-in user's id and token from UserInfoManager, and its
 * callback parses the reply with JsonUtil or org.json, checks the code, then hands the result to
 * ChatRoomView through activity.runOnUiThread. The activity and view given to the constructor are
 * shared by every callback, and most callbacks drop the reply once the activity is finishing.
 * verifyEntry starts a room: a clean check there fires loadEnten, loadBanners and refreshCoin,
 * whose replies arrive independently and in no fixed order.
 */
package com.calrovel.live.presenter;

import android.widget.Chronometer;

import com.google.gson.reflect.TypeToken;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.EndLiveModel;
import com.galmeto.base.bean.EntenModel;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.RankModel;
import com.galmeto.base.bean.UsepropConfigModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.viewfeatures.ChatRoomView;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.user.BannerModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来控制与网络的交互
 */

public class ChatRoomPresenter implements Observer {

    /**
     * Receives every parsed result; each call to it is posted to the UI thread first.
     */
    private ChatRoomView view;
    /**
     * Used for isFinishing checks, runOnUiThread, toasts and switchToNextRoom; only notifyGiftSent
     * and verifyRoomEntry check it for null, the other callbacks assume it is set.
     */
    private NewRoomActivity activity;


    /**
     * Holds both references for the presenter's life; nothing here replaces or clears them.
     */
    public ChatRoomPresenter(NewRoomActivity activity, ChatRoomView view) {
        this.view = view;
        this.activity = activity;
    }


    //请求寄语
    public void loadEnten(String roomId) {
        // Fetches the room's message for roomId; a reply that fails to parse or carries a failure
        // code is dropped without telling the view.
        HttpAction.getInstance().requestEnten(AppConfig.ENTEN_URL, roomId, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                final CommonParseModel<EntenModel> parsed = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonParseModel<EntenModel>>() {
                }.getType());
                // Skips posting once the activity is finishing; the check is repeated inside the
                // runnable because the activity can start finishing between posting and running.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (parsed != null && HttpFunction.isSuccess(parsed.code)) {
                                if (!activity.isFinishing()) {
                                    view.onEntenLoaded(parsed.data);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void refreshCoin() {
        // Parses the reply by hand with org.json: code from the top level, coin_ramin from a
        // nested data object.
        HttpAction.getInstance().requestCoin(AppConfig.COIN_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                try {
                    JSONObject object = new JSONObject(string);
                    final String code = object.optString("code");
                    // data is read as a string and parsed again; if it is absent, optString yields
                    // an empty string, the JSONObject constructor throws, and the catch below only
                    // prints the trace, so neither the cached user info nor the view changes.
                    JSONObject dataobject = new JSONObject(object.optString("data"));
                    final String coin_ramin = dataobject.optString("coin_ramin");
                    if (HttpFunction.isSuccess(code)) {
                        if (!activity.isFinishing()) {
                            // The cached user info is updated here, outside the posted runnable,
                            // before the view is told about the new value.
                            UserInfoManager.INSTANCE.getUserInfo().setCoin(coin_ramin);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.updateGiftInfo(coin_ramin);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests the member list for chatRoomID and hands the reply to handleMemberList with
     * searchFans false, so the refresh interval comes from the server.
     */
    public void loadMembers(String chatRoomID, boolean isFirst) {
        HttpAction.getInstance().requestMemberList(AppConfig.MEMBER_LIST_URL, "0", chatRoomID, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), "1", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                handleMemberList(string, false);
            }
        });
    }


    /**
     * Parses a member list reply and, on success, forwards it to onRankUpdated2 with a refresh
     * interval; a null parse, a failure code or a finishing activity returns early with nothing
     * sent.
     */
    private void handleMemberList(String string, boolean searchFans) {
        final CommonListResult<MamberModel> result = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonListResult<MamberModel>>() {
        }.getType());
        if (result == null) {
            return;
        }
        if (!HttpFunction.isSuccess(result.code)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Interval choice: searchFans true forces 86400; otherwise the server's frequence
                // is used and 0 falls back to 20000, so frequence 0 gives 20000 while frequence
                // 5000 stays 5000.
                long frequence = 0;
                if (searchFans) {
                    frequence = 86400L;
                } else {
                    frequence = result.frequence;
                    if (frequence == 0) {
                        frequence = 20000;
                    }
                }
                // A reply without invitestatus is dropped entirely, even when its code is
                // successful.
                if (result.invitestatus != null) {
                    view.onRankUpdated2(result.data, result.count, result.realCount, frequence, result.invitecount, result.invitestatus);
                }
            }
        });
    }

    //加载道具配置信息
    public void loadUsepropConfig() {
        // Loads prop settings; any exception thrown while parsing is caught and printed, leaving
        // the view untouched.
        HttpAction.getInstance().requestUsepropConfig(AppConfig.USEPROP_CONFIG_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                try {
                    final CommonParseModel<UsepropConfigModel> parsed = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonParseModel<UsepropConfigModel>>() {
                    }.getType());
                    // Uses HttpAction.isSuccessCode here, while several other methods check codes
                    // through HttpFunction.isSuccess.
                    if (parsed != null && HttpAction.isSuccessCode(parsed.code)) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onPropConfigLoaded(parsed.data);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //空包请求
    public void sendBlankRequest(String chatRoomNumber) {
        // Both overrides only call super, so the reply never reaches the view.
        HttpAction.getInstance().sendBlankRequest(AppConfig.BLANK_REQUEST_URL, chatRoomNumber, UserInfoManager.INSTANCE.getUserIdtoString(), 0, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
            }

            @Override
            public void onResult(Map<String, ?> map) {
                super.onResult(map);
            }
        });
    }

    //关注
    public void followUser(String uid) {
        HttpAction.getInstance().requestFollow(AppConfig.FOLLOW_URL, "follow", uid, "", UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // Parsed into the raw CommonParseModel because only code is read; that code goes
                // to onFollowResult whatever its value, so the view decides between success and
                // failure.
                final CommonParseModel parsed = JsonUtil.getInstance().fromJson(string, CommonParseModel.class);
                if (parsed == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onFollowResult(parsed.code);
                    }
                });
            }
        });
    }


    //请求排行
    public void loadRank(String liveId) {
        HttpAction.getInstance().requestRank(AppConfig.RANK_URL, UserInfoManager.INSTANCE.getUserIdtoString(), liveId, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // A null body skips parsing; otherwise only a parsed, successful reply reaches
                // onRankUpdated.
                if (string != null) {
                    final CommonParseModel<RankModel> parsed = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonParseModel<RankModel>>() {
                    }.getType());
                    if (parsed != null && HttpAction.isSuccessCode(parsed.code)) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onRankUpdated(parsed.data);
                            }
                        });
                    }
                }
            }
        });
    }

    //请求banner
    public void loadBanners(String uid) {
        HttpAction.getInstance().requestBanners(AppConfig.BANNER_URL, uid, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), AppConfig.CLIENT_TYPE, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                if (string != null) {
                    final CommonListResult<BannerModel> parsed = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonListResult<BannerModel>>() {
                    }.getType());
                    // Success is judged by HttpFunction.isSuccess; the parsed list is then handed
                    // to showBanners as an ArrayList.
                    if (parsed != null && HttpFunction.isSuccess(parsed.code)) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showBanners((ArrayList<BannerModel>) parsed.data);
                            }
                        });
                    }
                }
            }
        });
    }

    public void sendUseprop(final String chatRoomId, final String usePropId, String uid) {
        // uid is sent as its own request field alongside the current user's id and token.
        HttpAction.getInstance().requestUseprop(AppConfig.USEPROP_URL, uid, chatRoomId, usePropId, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                final CommonParseModel<UsepropConfigModel> model = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonParseModel<UsepropConfigModel>>() {
                }.getType());
                if (model == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                // Here the code is checked inside the runnable: success passes chatRoomId,
                // usePropId and the returned data to onSendMessage, while failure shows the server
                // message as a toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HttpFunction.isSuccess(model.code)) {
                            view.onSendMessage(chatRoomId, usePropId, model.data);
                        } else {
                            ToastUtils.show(activity, model.message);
                        }
                    }
                });
            }
        });
    }

    //发送礼物
    public void sendGift(String liveUID, String chatRoomId, boolean sendToAll, final GiftModel model, final String count) {
        // model.getId() is read when the request is built, so model must be non-null; count and
        // model are kept for the callback.
        HttpAction.getInstance().requestSendGift(AppConfig.SEND_GIFT_URL, chatRoomId, sendToAll, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), model.getId(), count, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // The raw reply string goes to the view unparsed, and this path always marks the
                // gift as not special.
                notifyGiftSent(string, count, model, false);
            }
        });
    }

    /**
     * The first parameter receives the raw reply body from sendGift, which always passes
     * isSpecialGift false. A null body, a null activity or a finishing one skips the view.
     */
    private void notifyGiftSent(final String giftData,
                                final String count,
                                final GiftModel giftModel, boolean isSpecialGift) {
        if (giftData == null || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.onGiftSent(giftData, count, giftModel, isSpecialGift);
            }
        });


    }

    //结束直播
    public void endLive(final long liveId, final Chronometer timer) {
        // The elapsed time is read from timer when the request is built, and the same timer object
        // is handed back to onLiveEnd along with liveId.
        HttpAction.getInstance().requestEndLive(AppConfig.END_LIVE_URL, String.valueOf(liveId), String.valueOf(0), Utility.getChronometerTime(timer), UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                final CommonParseModel<EndLiveModel> model = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonParseModel<EndLiveModel>>() {
                }.getType());
                // Both the body and the parsed model must be non-null; model.data may still be
                // null and is passed on as it is.
                if (string != null && model != null) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onLiveEnd(liveId, model.data, timer);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Always checks with type 1, so the blacklist branch in verifyRoomEntry applies; the current
     * user's id string is passed in the propId slot.
     */
    public void verifyEntry(LiveModel model) {
        verifyRoomEntry(model, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString());

    }


    //进入房间
    private void verifyRoomEntry(final LiveModel liveModel, final int type, int role, String propId) {
        // Requests the manager list keyed by the host's uid, so liveModel and its host must be
        // non-null.
        HttpAction.getInstance().requestManagerList(AppConfig.MANAGER_LIST_URL, 0, liveModel.getHost().getUid(), liveModel.getHost().getUid(), UserInfoManager.INSTANCE.getToken(), type, role, propId, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                final CommonListResult<MangerModel> result = JsonUtil.getInstance().fromJson(string, new TypeToken<CommonListResult<MangerModel>>() {
                }.getType());
                if (result == null) {
                    return;
                }
                // Only null is checked here; unlike the other callbacks, isFinishing is not
                // consulted.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HttpFunction.isSuccess(result.code)) {
                            if (type == 1) {
                                // countNum 0 starts the three follow-up loads for the room; any
                                // other count shows a toast and moves on through switchToNextRoom.
                                if (result.countNum == 0) {
                                    loadEnten(liveModel.getChatRoomId());
                                    loadBanners(liveModel.getHost().getUid());
                                    refreshCoin();
                                } else {
                                    ToastUtils.show(activity, "你已被改房间拉黑");
                                    activity.switchToNextRoom();
                                }
                            }
                        } else {
                            // A failure code shows the server message as a toast whatever the
                            // type.
                            ToastUtils.show(activity, result.message);
                        }
                    }
                });
            }

            @Override
            public void onResult(Map<String, ?> map) {
                super.onResult(map);
            }
        });
    }

    /**
     * Sends the current user's id and the reported uid; a successful reply is passed to
     * onPkResponse with its code and message.
     */
    public void submitReport(String uid) {
        HttpAction.getInstance().requestReport(AppConfig.REPORT_URL, UserInfoManager.INSTANCE.getUserIdtoString(), uid, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                // Only a success code reaches onPkResponse; failure codes and JSON errors reach
                // nothing.
                if (string != null && !activity.isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        final String code = jsonObject.optString("code");
                        final String message = jsonObject.optString("message");
                        if (HttpAction.isSuccessCode(code)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.onPkResponse(code, message);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * The Observer callback is empty, so notifications from any Observable this presenter is
     * registered with have no effect.
     */
    @Override
    public void update(Observable o, Object arg) {

    }
}
