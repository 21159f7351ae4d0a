package com.calrovel.live.model;

/** The room anchor's place on the charm board (rank) and luck board (luck_rank), 0 when unranked, and the gap to the place above. */
public class RankModel {
    private int rank;
    private int luck_rank;
    private String differ_points;
    private String differ_coins;

    public int getRank() { return rank; }
    public int getLuck_rank() { return luck_rank; }
    public String getDiffer_points() { return differ_points; }
    public String getDiffer_coins() { return differ_coins; }
}
