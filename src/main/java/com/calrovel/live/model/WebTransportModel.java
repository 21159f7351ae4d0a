package com.calrovel.live.model;

import java.io.Serializable;

/** What a web page screen opens: its title and URL, with the room's anchor (agentId) and a VIP level where the page needs them. */
public class WebTransportModel implements Serializable {
    public String title;
    public String url;
    public String agentId;
    public String vipLevel;
}
