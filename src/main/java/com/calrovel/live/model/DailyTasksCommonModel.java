/*
 * Gives watch and share tasks a single shape with a setter on every field, so a task row can be
 * filled in code.
 */
package com.calrovel.live.model;

/** A watch or share task (cate) as the task list shows it; status 0 open, 1 claimable, 2 claimed. */
public class DailyTasksCommonModel {
    private String cate;
    /**
     * For a watch task inx is minutes, and for a share task it is the number of shares, as in
     * DailyTasksModel.
     */
    private int inx;
    private String coins;
    private String desctxt;
    private int status;
    /**
     * ratio is the only double here; nothing in this class limits its range.
     */
    private double ratio;

    public String getCate() { return cate; }
    public void setCate(String cate) { this.cate = cate; }
    public int getInx() { return inx; }
    public void setInx(int inx) { this.inx = inx; }
    public String getCoins() { return coins; }
    public void setCoins(String coins) { this.coins = coins; }
    public String getDesctxt() { return desctxt; }
    public void setDesctxt(String desctxt) { this.desctxt = desctxt; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public double getRatio() { return ratio; }
    public void setRatio(double ratio) { this.ratio = ratio; }
}
