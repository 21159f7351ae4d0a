/*
 * Runs the live room's server requests and hands each result to the screen through its own
 * LiveData, so the room UI observes fields instead of waiting on calls. Most request methods get
 * the room repository through getRepo, pass the current user id (and for entering, the token) from
 * UserInfoManager, subscribe, and on success write the response into the matching field. Failures
 * are mostly only printed; buying a danmaku, inviting, the post-H5 call and destroying the group
 * instead put the error message into showToastLiveData. joinGroup is the only method that skips
 * the repository and talks to the IM engine directly.
 */
package com.calrovel.live.room.viewmodel

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle

import com.quararen.frame.mvvm.architecture.BaseViewModel
import com.quararen.logger.LogUtil
import com.calrovel.live.room.fragment.BaseRoomLiveFragment
import com.galmeto.base.bean.AftrtHtmlModel
import com.galmeto.base.bean.AuthInfoModel
import com.galmeto.base.bean.EntenModel
import com.galmeto.base.bean.GiftAnimationModel
import com.galmeto.base.bean.MemberModel
import com.galmeto.base.bean.MyCapitalModel
import com.galmeto.base.bean.MyCoinNum
import com.galmeto.base.bean.PushUrlModel
import com.galmeto.base.bean.UsepropConfigModel
import com.calrovel.live.model.base.CommonListResult
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.bean.live.LiveModel
import com.galmeto.base.bean.user.BannerModel
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.service.RoomReposity
import com.galmeto.im.call.JoinGroupListener
import com.galmeto.imengine.ImEngine

class LiveRoomViewModel(application: Application, data: Bundle?) :
    BaseViewModel(application, data) {

    /**
     * Each field is created by lazy on first access, so observers and the success callbacks share
     * one instance. The enter-room result is wrapped together with the LiveModel that was asked
     * for, so an observer can tell which room the response belongs to.
     */
    val entenModelLiveData by lazy { MutableLiveData<EnterRoomWrap>() }

    val roomMemberLiveData by lazy { MutableLiveData<CommonListResult<MemberModel>>() }

    val followLiveData by lazy { MutableLiveData<CommonParseModel<Any>>() }

    val priceLiveData by lazy { MutableLiveData<CommonParseModel<UsepropConfigModel>>() }

    val buyDanmakuLiveData by lazy { MutableLiveData<BuyDanmaku>() }

    val buyGiftLiveData by lazy { MutableLiveData<GiftAnimationModel.DataBean>() }

    val myCoinNumLiveData by lazy { MutableLiveData<MyCoinNum>() }

    val myCapitalLiveData by lazy { MutableLiveData<MyCapitalModel>() }

    val authInfoLiveData by lazy { MutableLiveData<AuthInfoModel>() }

    val pushUrlLiveData by lazy { MutableLiveData<PushUrlModel>() }

    val bannerListLiveData by lazy { MutableLiveData<List<BannerModel>>() }

    val outRoomData by lazy { MutableLiveData<Any>() }

    val reportLiveData by lazy { MutableLiveData<CommonParseModel<Any>>() }

    val partnerLiveData by lazy { MutableLiveData<CommonParseModel<Any>>() }

    val afterH5LiveData by lazy { MutableLiveData<CommonParseModel<AftrtHtmlModel>>() }

    val destroyGroupLiveData by lazy { MutableLiveData<CommonParseModel<Any>>() }

    /**
     * Any failure, network errors included, is reported to the listener as the anchor being
     * offline for that LiveModel; nothing is posted to entenModelLiveData in that case.
     */
    fun getEnterRoom(liveModel: LiveModel, onViewerFragmentListener: BaseRoomLiveFragment.OnViewerFragmentListener) {
        getRepo(RoomReposity::class.java)
            .getEnterRoom(
                liveModel.chatRoomId,
                UserInfoManager.getUserIdtoString(),
                UserInfoManager.getToken()
            )
            .subscribe({ bean ->
                entenModelLiveData.value = EnterRoomWrap(liveModel, bean)
            }, { t ->
                onViewerFragmentListener.isAnchorOnLine(liveModel, false)
                t.printStackTrace()
            })


    }

    /**
     * Only the liver id varies; the current user id and the fixed "room" and "1" arguments are
     * always sent with it.
     */
    fun getBanner(liverId: String) {
        getRepo(RoomReposity::class.java)
            .getBanner(UserInfoManager.getUserId(), liverId, "room", "1")
            .subscribe({ bean ->
                bannerListLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * Unlike most calls here, the user id comes from the caller rather than from UserInfoManager,
     * so the caller chooses whose exit is sent.
     */
    fun getOutRoom(rid: String, uid: String) {
        LogUtil.d("getOutRoom------>")
        getRepo(RoomReposity::class.java)
            .getOutRoom(rid, uid)
            .subscribe({ bean ->
                outRoomData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }


    /**
     * The second argument is always "1"; is_list is passed through unchanged from the caller.
     */
    fun getRoomMember(roomId: String, is_list: String) {
        getRepo(RoomReposity::class.java)
            .getRoomMember(roomId, "1", UserInfoManager.getUserIdtoString(), is_list)
            .subscribe({ bean ->
                roomMemberLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })

    }

    fun followUser(followId: String, isSetFollow: Boolean) {
        // Chooses the action string, for example true gives "follow" and false gives "cancel". It
        // is reused below, so the request and the posted result always agree.
        val type = if (isSetFollow) "follow" else "cancel"
        getRepo(RoomReposity::class.java)
            .followUser(UserInfoManager.getUserIdtoString(), type, followId, "")
            .subscribe({ bean ->
                bean.type = type
                // Follow and unfollow share one LiveData, so the action is stamped onto the
                // response before posting; observers read bean.type to tell which one succeeded.
                followLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    fun getAllprice() {
        getRepo(RoomReposity::class.java)
            .getAllprice(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                priceLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * The purchased field is kept beside the response in BuyDanmaku, so the observer knows which
     * prop the result is for. A failure shows its message as a toast instead of being only
     * printed.
     */
    fun buyDanmaku(auid: String, field: String, contents: String) {
        getRepo(RoomReposity::class.java)
            .getUseprop(UserInfoManager.getUserIdtoString(), auid, field, contents)
            .subscribe({ bean ->
                buyDanmakuLiveData.value = BuyDanmaku(field, bean)
            }, { t ->
                showToastLiveData.value = t.message
            })
    }

    /**
     * The isliver flag and the quantity string are forwarded as given; the resulting
     * gift-animation data is what observers use to play the gift.
     */
    fun getBuygrab(auid: String, isliver: Boolean, grabid: String, num: String) {
        getRepo(RoomReposity::class.java)
            .getBuygrab(UserInfoManager.getUserIdtoString(), auid, isliver, grabid, num)
            .subscribe({ bean ->
                buyGiftLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }


    fun getMyCoin() {
        (getRepo(RoomReposity::class.java)
            .getMyCoin(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                myCoinNumLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            }))
    }

    fun getMyCapital() {
        getRepo(RoomReposity::class.java)
            .getMyCapital(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                myCapitalLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    fun getAuthInfo() {
        getRepo(RoomReposity::class.java)
            .getAuthInfo(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                authInfoLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * Builds the form body. muid is the given user, suid is the current user and cross is always
     * "0". RoomServiceExt.getRequestBody turns the map into the request body.
     */
    fun getSmPushUrl(muid: String) {
        val map = HashMap<String, String>()
        map["muid"] = muid
        map["suid"] = UserInfoManager.getUserIdtoString()
        map["cross"] = "0"
        getRepo(RoomReposity::class.java)
            .getSmPushUrl(RoomServiceExt.getRequestBody(map))
            .subscribe({ bean ->
                pushUrlLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * The trailing true is fixed for every report; only the reported user and the reason vary.
     */
    fun getReport(ruid: String, reason: String) {
        getRepo(RoomReposity::class.java)
            .getReport(UserInfoManager.getUserIdtoString(), ruid, reason, true)
            .subscribe({ bean ->
                reportLiveData.value = bean
            }, { t ->
                t.printStackTrace()
            })
    }

    /**
     * The invite type is always "2"; an error's message goes to the toast LiveData.
     */
    fun inviteUser(inviteid: String) {
        getRepo(RoomReposity::class.java)
            .inviteUser(UserInfoManager.getUserIdtoString(), inviteid, "2")
            .subscribe({ bean ->
                partnerLiveData.value = bean
            }, { t ->
                showToastLiveData.value = t.message
            })


    }

    fun enterh5after() {
        getRepo(RoomReposity::class.java)
            .enterh5after(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                afterH5LiveData.value = bean
            }, { t ->
                showToastLiveData.value = t.message
            })

    }

    /**
     * 加入到im聊天室
     */
    fun joinGroup(avRoomId: String, joinGroupListener: JoinGroupListener) {
        // The outcome reaches the caller's JoinGroupListener, not a LiveData field of this class.
        ImEngine.getInstance().joinGroup(avRoomId, joinGroupListener)
    }

    /**
     * 销毁房间
     */
    fun destroyGroup() {
        // Only the current user id is sent; no room id is passed, so the server side picks which
        // group to destroy.
        getRepo(RoomReposity::class.java)
            .destroyGroup(UserInfoManager.getUserIdtoString())
            .subscribe({ bean ->
                destroyGroupLiveData.value = bean
            }, { t ->
                showToastLiveData.value = t.message
            })


    }

    /**
     * entenModel is nullable, so observers must handle a success callback that carried no model.
     */
    class EnterRoomWrap(val liveModel: LiveModel, val entenModel: EntenModel?)


    /**
     * Pairs the bought field with the server reply for buyDanmakuLiveData.
     */
    class BuyDanmaku(val field: String, val model: UsepropConfigModel)
}
