package com.calrovel.live.model.base;

/** A reply whose data is one T; type is set locally by callers that need to remember the request. */
public class CommonParseModel<T> extends CommonModel {
    public T data;
    public String errorCode;
    public String errorInfo;
    public String type;
}
