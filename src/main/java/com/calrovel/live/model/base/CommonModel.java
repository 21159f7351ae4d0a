package com.calrovel.live.model.base;

/** The envelope every server reply carries: a result code ("200" on success) and its message. */
public class CommonModel {
    public String code;
    public String message;
}
