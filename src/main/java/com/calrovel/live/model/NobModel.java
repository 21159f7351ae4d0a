package com.calrovel.live.model;

import java.util.List;

/** Nobility (VIP) state: the user's level, the levels on offer and the recharge progress in yuan. */
public class NobModel {
    private ViplevelBean viplevel;
    private List<ItemsBean> items;
    private CanRelegationBean canRelegationBean;
    private String nowmoeny;
    private String recharge_amount;

    public ViplevelBean getViplevel() { return viplevel; }
    public List<ItemsBean> getItems() { return items; }
    public CanRelegationBean getCanRelegationBean() { return canRelegationBean; }
    public String getNowmoeny() { return nowmoeny; }
    public String getRecharge_amount() { return recharge_amount; }

    public static class ViplevelBean {
        private String vip_level;
        private String expire_time;
        private String url;

        public String getVip_level() { return vip_level; }
        public String getExpire_time() { return expire_time; }
        public String getUrl() { return url; }
    }

    /** One VIP level on offer (id is its level). */
    public static class ItemsBean {
        private String id;
        private String base_recharge;
        private String more_recharge;
        private String month_need;
        private String coin;

        public String getId() { return id; }
        public String getBase_recharge() { return base_recharge; }
        public String getMore_recharge() { return more_recharge; }
        public String getMonth_need() { return month_need; }
        public String getCoin() { return coin; }
    }

    /** The period in which the level can be kept. */
    public static class CanRelegationBean {
        private String start_time;
        private String expire_time;

        public String getStart_time() { return start_time; }
        public String getExpire_time() { return expire_time; }
    }
}
