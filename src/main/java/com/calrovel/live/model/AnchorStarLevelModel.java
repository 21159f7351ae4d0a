/*
 * An anchor's star rating: last month's star, this month's progress and the list of star tiers.
 * Every figure is a string and every bean is read-only.
 */
package com.calrovel.live.model;

import java.util.List;

public class AnchorStarLevelModel {
    private LastMonthDataBean lastMonthData;
    private ThisMonthDataBean thisMonthData;
    private List<AnchorStarConfigBean> anchorStarConfig;

    public LastMonthDataBean getLastMonthData() { return lastMonthData; }
    public ThisMonthDataBean getThisMonthData() { return thisMonthData; }
    public List<AnchorStarConfigBean> getAnchorStarConfig() { return anchorStarConfig; }

    public static class LastMonthDataBean {
        private String star;

        public String getStar() { return star; }
    }

    /**
     * This month's effective days, total points and VIP count, the same three measures that each
     * AnchorStarConfigBean gives as days, all_points and vip_num.
     */
    public static class ThisMonthDataBean {
        private String effective_days;
        private String all_points;
        private String vip_num;

        public String getEffective_days() { return effective_days; }
        public String getAll_points() { return all_points; }
        public String getVip_num() { return vip_num; }
    }

    /**
     * One star tier, named by starName, with its days, all_points and vip_num figures; the tiers
     * come in the order of the anchorStarConfig list.
     */
    public static class AnchorStarConfigBean {
        private String starName;
        private String days;
        private String all_points;
        private String vip_num;

        public String getStarName() { return starName; }
        public String getDays() { return days; }
        public String getAll_points() { return all_points; }
        public String getVip_num() { return vip_num; }
    }
}
