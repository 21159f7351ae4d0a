/*
 * A ranking board: the room anchor's own entry and the ranked list. Each entry has nickname,
 * avatar, points and time_span as strings; listed entries add uid, an int status and the LiveModel
 * of their room.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.live.LiveModel;

import java.util.List;

public class EightRankModel {
    private AnchorSelfBean anchor_self;
    private List<RankingListBean> ranking_list;

    public AnchorSelfBean getAnchor_self() { return anchor_self; }
    public List<RankingListBean> getRanking_list() { return ranking_list; }

    /** The room's own anchor on the board; rank is empty when not ranked. */
    public static class AnchorSelfBean {
        /**
         * rank is a string, so the empty value that marks an unranked anchor can be told apart
         * from any real rank.
         */
        private String rank;
        private String nickname;
        private String avatar;
        private String points;
        private String time_span;

        public String getRank() { return rank; }
        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
        public String getPoints() { return points; }
        public String getTime_span() { return time_span; }
    }

    /** status 1 while the anchor is live in livedata. */
    public static class RankingListBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String points;
        private String time_span;
        /**
         * Read livedata together with this value: the room counts as live only when status is 1.
         */
        private int status;
        private LiveModel livedata;

        public String getUid() { return uid; }
        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
        public String getPoints() { return points; }
        public String getTime_span() { return time_span; }
        public int getStatus() { return status; }
        public LiveModel getLivedata() { return livedata; }
    }
}
