package com.calrovel.live.model.pk;

import com.galmeto.base.bean.live.LiveModel;

import java.util.List;

/**
 * The running PK score of this room's anchor and of the opponent, with each side's top
 * contributors, the opponent's room and when the PK ends (timeout, in seconds).
 */
public class PKCurrentResultModel {
    private ThisUidDataBean thisUidData;
    private OtherUidDataBean otherUidData;
    private LiveModel otherUidLiveRoom;
    private String timeout;

    public ThisUidDataBean getThisUidData() { return thisUidData; }
    public OtherUidDataBean getOtherUidData() { return otherUidData; }
    public LiveModel getOtherUidLiveRoom() { return otherUidLiveRoom; }
    public String getTimeout() { return timeout; }

    public static class ThisUidDataBean {
        private String nickname;
        private String avatar;
        private String all_shell;
        private List<PKApronModel> topUid;

        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
        public String getAll_shell() { return all_shell; }
        public List<PKApronModel> getTopUid() { return topUid; }
    }

    public static class OtherUidDataBean extends ThisUidDataBean {
    }
}
