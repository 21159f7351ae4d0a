package com.calrovel.live.model;

/**
 * A red packet in a room: red_type 0 normal, 1 share, 2 gift; can_recevice 1 when the user may
 * open it, received 1 once opened; end_time in seconds.
 */
public class RedPacketModel {
    private String id;
    private String nickname;
    private int red_type;
    private int can_recevice;
    private int received;
    private long end_time;

    public String getId() { return id; }
    public String getNickname() { return nickname; }
    public int getRed_type() { return red_type; }
    public int getCan_recevice() { return can_recevice; }
    public int getReceived() { return received; }
    public long getEnd_time() { return end_time; }
}
