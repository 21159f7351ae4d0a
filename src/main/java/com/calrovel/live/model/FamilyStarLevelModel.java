/*
 * A family's level data: last month's level, this month's figures and the level tiers. It has the
 * same shape as AnchorStarLevelModel, but counts effective anchors where that class counts days.
 */
package com.calrovel.live.model;

import java.util.List;

public class FamilyStarLevelModel {
    private LastMonthDataBean lastMonthData;
    private ThisMonthDataBean thisMonthData;
    private List<FamilyLevelConfigBean> familyLevelConfig;

    public LastMonthDataBean getLastMonthData() { return lastMonthData; }
    public ThisMonthDataBean getThisMonthData() { return thisMonthData; }
    public List<FamilyLevelConfigBean> getFamilyLevelConfig() { return familyLevelConfig; }

    public static class LastMonthDataBean {
        private String level;

        public String getLevel() { return level; }
    }

    /**
     * This month's effective anchors, total points and VIP count, the measures that each
     * FamilyLevelConfigBean gives as anchor_num, all_points and vip_num.
     */
    public static class ThisMonthDataBean {
        private String effective_anchors;
        private String all_points;
        private String vip_num;

        public String getEffective_anchors() { return effective_anchors; }
        public String getAll_points() { return all_points; }
        public String getVip_num() { return vip_num; }
    }

    /**
     * One level tier with its anchor_num, all_points and vip_num; unlike AnchorStarConfigBean it
     * has no name, so only its place in the list tells tiers apart.
     */
    public static class FamilyLevelConfigBean {
        private String anchor_num;
        private String all_points;
        private String vip_num;

        public String getAnchor_num() { return anchor_num; }
        public String getAll_points() { return all_points; }
        public String getVip_num() { return vip_num; }
    }
}
