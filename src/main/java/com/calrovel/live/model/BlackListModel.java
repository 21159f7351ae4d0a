/*
 * A page of blacklisted users with an int inx, a long seq and the list of users.
 */
package com.calrovel.live.model;

import java.util.List;

public class BlackListModel {
    private int inx;
    private long seq;
    private List<ListBean> list;

    public int getInx() { return inx; }
    public long getSeq() { return seq; }
    public List<ListBean> getList() { return list; }

    /**
     * One listed user; uid, level and sex are all kept as strings.
     */
    public static class ListBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String level;
        private String sex;

        public String getUid() { return uid; }
        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
        public String getLevel() { return level; }
        public String getSex() { return sex; }
    }
}
