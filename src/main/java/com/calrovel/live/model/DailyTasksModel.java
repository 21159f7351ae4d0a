/*
 * The daily task lists as a reply holds them. Watch tasks and share tasks both carry inx, coins,
 * desctxt and an int status, and watch tasks also carry the seconds watched so far.
 */
package com.calrovel.live.model;

import java.util.List;

public class DailyTasksModel {
    private List<WatchBean> watch;
    private List<ShareBean> share;

    public List<WatchBean> getWatch() { return watch; }
    public List<ShareBean> getShare() { return share; }

    /** A task of watching inx minutes; have_watch_time is in seconds. */
    public static class WatchBean {
        private int inx;
        private String coins;
        private String desctxt;
        private int status;
        /**
         * Seconds watched, compared in units against inx minutes: a task with inx 10 is met at 600
         * seconds.
         */
        private long have_watch_time;

        public int getInx() { return inx; }
        public String getCoins() { return coins; }
        public String getDesctxt() { return desctxt; }
        public int getStatus() { return status; }
        public long getHave_watch_time() { return have_watch_time; }
    }

    /** A task of sharing inx times. */
    public static class ShareBean {
        private int inx;
        private String coins;
        private String desctxt;
        /**
         * Unlike WatchBean there is no progress field, so only status tells how far a share task
         * has got.
         */
        private int status;

        public int getInx() { return inx; }
        public String getCoins() { return coins; }
        public String getDesctxt() { return desctxt; }
        public int getStatus() { return status; }
    }
}
