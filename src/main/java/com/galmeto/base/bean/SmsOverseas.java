package com.galmeto.base.bean;

import com.google.gson.annotations.SerializedName;

/** The id of a sent SMS code ("smsid", as PhoneBindFragment reads it), which the code check sends back. */
public class SmsOverseas {
    @SerializedName("smsid")
    private String smsId;

    public String getSmsId() { return smsId; }
}
