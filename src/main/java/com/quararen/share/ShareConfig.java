package com.quararen.share;

/** Share settings the application hands to UShare; setters chain. */
public class ShareConfig {
    private String channel;

    public ShareConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
