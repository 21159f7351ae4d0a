package com.calrovel.live.model;

/** What to share (title, content, link, image) and the invite progress: person invited so far, finish when done. */
public class ShareInvite {
    private String title;
    private String content;
    private String link;
    private String avatar;
    private int person;
    private boolean finish;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getPerson() { return person; }
    public boolean isFinish() { return finish; }
}
