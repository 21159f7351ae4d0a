package com.calrovel.live.funaction;

/**
 * Reply code checks: the server answers "200" for success.
 */
public class HttpFunction {

    public static boolean isSuccess(String code) {
        return "200".equals(code);
    }

    public static boolean isSuccessCode(String code) {
        return isSuccess(code);
    }
}
