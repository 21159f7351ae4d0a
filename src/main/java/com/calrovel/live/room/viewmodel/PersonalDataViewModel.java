/*
 * Backs a live-room user card with profile lookup, following and moderation actions. Each public
 * method sends one RoomReposity request and, on success, puts the result or a status text into its
 * own MutableLiveData for the UI to observe. Blacklist and mute-list changes all go through
 * getGroupManage, which turns integer codes into the strings the request takes and writes into
 * whichever LiveData the caller passes in. A failed profile or follow request is only printed; a
 * failed moderation request shows its exception message as a toast.
 */
package com.calrovel.live.room.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.quararen.frame.mvvm.architecture.BaseViewModel;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.model.base.CommonParseModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.service.RoomReposity;

public class PersonalDataViewModel extends BaseViewModel {
    public PersonalDataViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Holds the latest profile from getUinfo; a failed request leaves the previous value in place.
     */
    public MutableLiveData<UinfoModel> uinfoModelLiveData = new MutableLiveData<UinfoModel>();

    public MutableLiveData<CommonParseModel<Object>> followLiveData = new MutableLiveData<CommonParseModel<Object>>();

    public MutableLiveData<Object> kickPeopleOutData = new MutableLiveData<Object>();

    public MutableLiveData<String> noSpeakTypeLiveData = new MutableLiveData<String>();

    public MutableLiveData<String> noSpeakAllData = new MutableLiveData<String>();

    public MutableLiveData<String> removeNoSpeakTypeLiveData = new MutableLiveData<String>();

    public MutableLiveData<String> removeNoSpeakAllData = new MutableLiveData<String>();

    public MutableLiveData<Object> nospeakingData = new MutableLiveData<Object>();

    public MutableLiveData<Object> removeNospeakingData = new MutableLiveData<Object>();

    public MutableLiveData<String> noLoginLiveData = new MutableLiveData<String>();

    public MutableLiveData<String> controlLiveSteamData = new MutableLiveData<String>();

    public MutableLiveData<String> groupadminData = new MutableLiveData<String>();//管理员

    /**
     * The viewed user's uid goes first and the current user's id second, so the profile is fetched
     * relative to the viewer.
     */
    public void getUinfo(String roomId, String uid) {
        getRepo(RoomReposity.class)
                .getRoomUserInfo(uid, UserInfoManager.INSTANCE.getUserId(), roomId)
                .subscribe(uinfoModel -> {
                    uinfoModelLiveData.setValue(uinfoModel);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * The current user is always the follower; the last request argument is always an empty
     * string.
     */
    public void setFollow(String followedId, String roomid){
        getRepo(RoomReposity.class)
                .followUser(UserInfoManager.INSTANCE.getUserId()+"", followedId, roomid, "")
                .subscribe(inviteModelCommonParseModel -> {
                    followLiveData.setValue(inviteModelCommonParseModel);
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Blacklist and mute-list results both land in kickPeopleOutData, whatever type is passed.
     */
    public void kickPeopleOut(String roomid, int uid, int type, int action, String reason){
//        uid 被操作用户id
//        type 类型（1 黑名单/ 其他 禁言名单）
//        action 动作类型（1添加/ 2删除/3.获取列表）
//        reason 封禁理由
        getGroupManage(roomid, uid, type, action, reason, kickPeopleOutData);
    }

    /**
     * endtime and gagType must be non-null, since equals is called on them. The result is routed
     * by two checks: an empty endtime selects the "All" pair, any other endtime the "Type" pair,
     * and gagType "0" selects the remove member while any other value selects the add member. For
     * example, endtime "" and gagType "1" posts gagTime to noSpeakAllData.
     */
    public void setNospeak(String roomid, String uid, String endtime, String gagTime, String gagType){
        getRepo(RoomReposity.class)
                .setnospeaking(roomid, uid, endtime, gagTime, gagType)
                .subscribe(o -> {
                    if(endtime.equals("")){
                        if(gagType.equals("0")){
                            removeNoSpeakAllData.setValue(gagTime);
                        }else{
                            noSpeakAllData.setValue(gagTime);
                        }
                    }else{
                        if(gagType.equals("0")){
                            removeNoSpeakTypeLiveData.setValue(gagTime);
                        }else{
                            noSpeakTypeLiveData.setValue(gagTime);
                        }
                    }
                }, throwable -> {
                    ToastUtil.show(getApplication(), throwable.getMessage());
                });
    }


    /**
     * Only action 1 posts to nospeakingData; 2, 3 and any other code all post to
     * removeNospeakingData.
     */
    public void setNospeaking(String roomid, int uid, int type, int action, String reason){
//        uid 被操作用户id
//        type 类型（1 黑名单/ 其他 禁言名单）
//        action 动作类型（1添加禁言/ 2取消禁言/3.获取列表）
//        reason 封禁理由
        if(action == 1){
            getGroupManage(roomid, uid, type, action, reason, nospeakingData);
        }else{
            getGroupManage(roomid, uid, type, action, reason, removeNospeakingData);
        }
    }

    public void setnologin(String roomid, String uid){
        getRepo(RoomReposity.class)
                .setnologin(roomid, uid)
                .subscribe(o -> {
                    // Posts a fixed success text, not the response body.
                    noLoginLiveData.setValue("封号成功");
                }, throwable -> {
                    ToastUtil.show(getApplication(), throwable.getMessage());
                });
    }

    public void setControlLiveSteam(String room_id, String uid, String open){
        getRepo(RoomReposity.class)
                .setControlLiveSteam(room_id, uid, open)
                .subscribe(o -> {
                    controlLiveSteamData.setValue("禁播成功");
                }, throwable -> {
                    ToastUtil.show(getApplication(), throwable.getMessage());
                });
    }

    /**
     * optype 1, 2 and 3 map to "add", "del" and "get", and any other value is sent as "search".
     * account is sent as a decimal string. On success optype itself is posted as text so the
     * observer can tell which operation finished, e.g. optype 2 posts "2".
     */
    public void groupadmin(String room_id, String uid, int optype, int account){
        String action = "search";
        switch (optype){
            case 1:
                action = "add";
                break;
            case 2:
                action = "del";
                break;
            case 3:
                action = "get";
                break;
        }
        getRepo(RoomReposity.class)
                .groupadmin(room_id, uid, action, String.valueOf(account))
                .subscribe(groupRes -> {
                    groupadminData.setValue(optype+"");
                }, throwable -> {
                    ToastUtil.show(getApplication(), throwable.getMessage());
                });
    }

    //groupType 类型（1 黑名单/ 其他 禁言名单）、action （1：增加 2：删除 3：获取列表）
    private void getGroupManage(String roomid, int uid, int groupType, int action, String reason, MutableLiveData<Object> liveData){
        // Any groupType other than 1 selects the mute list.
        String type = groupType == 1 ? "blacklist" : "nowords";
        String actionType = "search";
        switch (action){
            case 1:
                actionType = "add";
                break;
            case 2:
                actionType = "del";
                break;
            case 3:
                actionType = "get";
                break;
        }
        // The operator is the logged-in user's uid and the target uid is sent last. For example,
        // uid 42, groupType 1 and action 1 send "blacklist", "add" and target "42".
        getRepo(RoomReposity.class)
                .getGroupManage(roomid, String.valueOf(UserInfoManager.INSTANCE.getUserInfo().getUid()), type, actionType, reason, String.valueOf(uid))
                .subscribe(groupRes -> {
                    liveData.setValue(groupRes);
                }, throwable -> {
                    ToastUtil.show(getApplication(), throwable.getMessage());
                });
    }



}
