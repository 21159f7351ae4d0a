/*
 * A site-wide message: the sender's nickname, a ContentsBean of three strings and an int type, the
 * only field that can also be set after parsing.
 */
package com.calrovel.live.model;

public class AllWorldModel {
    private String nickname;
    private ContentsBean contents;
    private int type;

    public String getNickname() { return nickname; }
    public ContentsBean getContents() { return contents; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    /**
     * The same bean is reused as show_msg inside AlltransferModel2.ContentsBean.
     */
    public static class ContentsBean {
        private String grab;
        private String anchor;
        private String mutil;

        public String getGrab() { return grab; }
        public String getAnchor() { return anchor; }
        public String getMutil() { return mutil; }
    }
}
