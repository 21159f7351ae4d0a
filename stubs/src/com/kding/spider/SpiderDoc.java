// Replacement for the spider's fetched document: the address it came from and its text.
package com.kding.spider;

public class SpiderDoc {
    public final String url;
    public final String body;

    public SpiderDoc(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
