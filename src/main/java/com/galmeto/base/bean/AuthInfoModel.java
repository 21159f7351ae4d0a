package com.galmeto.base.bean;

/** Identity authentication state: "1" verified, "2" under review, "0" not verified, "-1" unknown. */
public class AuthInfoModel {
    private String authstatus;

    public String getAuthstatus() { return authstatus; }
}
