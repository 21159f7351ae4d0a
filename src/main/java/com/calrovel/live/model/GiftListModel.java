/*
 * A reply code with the gift catalogue in data.
 */
package com.calrovel.live.model;

import com.galmeto.base.bean.GiftModel;

import java.util.List;

/** The gift catalogue by panel tab, with the combo counts (multiLick) offered. */
public class GiftListModel {
    private String code;
    private DataBean data;

    public String getCode() { return code; }
    public DataBean getData() { return data; }

    /**
     * Six GiftModel lists, one for each panel tab, and multiLick, which holds the combo counts as
     * strings rather than ints.
     */
    public static class DataBean {
        private List<String> multiLick;
        private List<GiftModel> luckyGrabsPrivileges;
        private List<GiftModel> lucklist;
        private List<GiftModel> luxuriouslist;
        private List<GiftModel> speciallist;
        private List<GiftModel> memberlist;
        private List<GiftModel> coinGrabs;

        public List<String> getMultiLick() { return multiLick; }
        public List<GiftModel> getLuckyGrabsPrivileges() { return luckyGrabsPrivileges; }
        public List<GiftModel> getLucklist() { return lucklist; }
        public List<GiftModel> getLuxuriouslist() { return luxuriouslist; }
        public List<GiftModel> getSpeciallist() { return speciallist; }
        public List<GiftModel> getMemberlist() { return memberlist; }
        public List<GiftModel> getCoinGrabs() { return coinGrabs; }
    }
}
