/*
 * Holds the claim record of one red packet: a sender block that carries only a title, and a list
 * with one entry per claimant. Every field has a getter and none has a setter, so code can read
 * this model but never change it.
 */
package com.calrovel.live.model;

import java.util.List;

/** Who got how much of a red packet; is_big marks the largest share. */
public class RedPacketRecordModel {
    private SendRedInfoBean send_red_info;
    private List<ListBean> list;

    public SendRedInfoBean getSend_red_info() { return send_red_info; }
    public List<ListBean> getList() { return list; }

    public static class SendRedInfoBean {
        private String title;

        public String getTitle() { return title; }
    }

    public static class ListBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String amount;
        private boolean is_big;

        public String getUid() { return uid; }
        public String getNickname() { return nickname; }
        public String getAvatar() { return avatar; }
        public String getAmount() { return amount; }
        /**
         * The boolean getter takes its name from the field, so the accessor reads isIs_big.
         */
        public boolean isIs_big() { return is_big; }
    }
}
