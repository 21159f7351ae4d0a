package com.galmeto.base.bean;

/** The id of a sent SMS code, which the code check sends back. */
public class SmsOverseas {
    private String smsId;

    public String getSmsId() { return smsId; }
}
