/*
 * A reply code and message, both read-only strings.
 */
package com.calrovel.live.model;

public class BanLivingModel {
    private String code;
    private String message;

    public String getCode() { return code; }
    public String getMessage() { return message; }
}
