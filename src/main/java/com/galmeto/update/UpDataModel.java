package com.galmeto.update;

/** The update check's reply: version code and name, text, download url, update type ("1" forced, "2" optional). */
public class UpDataModel {
    private String code;
    private String version;
    private String destxt;
    private String url;
    private String update_type;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getDestxt() {
        return destxt;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdate_type() {
        return update_type;
    }
}
