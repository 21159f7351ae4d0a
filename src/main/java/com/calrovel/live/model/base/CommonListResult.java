package com.calrovel.live.model.base;

import java.util.List;

/**
 * A reply with a page of T; npi is the next page index. Member lists add count, realCount,
 * frequence (refresh interval) and the invite state; other lists add their own totals.
 */
public class CommonListResult<T> extends CommonModel {
    public List<T> data;
    public int npi;
    public int pageCount;
    public int countNum;
    public String countGain;
    public long count;
    public long realCount;
    public long frequence;
    public int invitecount;
    public Boolean invitestatus;
    public String headurl;
    public String username;
    public String shell;
}
