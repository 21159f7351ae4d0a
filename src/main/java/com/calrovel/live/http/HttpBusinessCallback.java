package com.calrovel.live.http;

import java.util.Map;

/**
 * Reply hooks of an HttpAction request, all called on the main thread. A reply body goes to every
 * String hook and, parsed as a JSON object, to every Map hook; a network failure or an HTTP error
 * status goes to onFailure and onError with the exception under "key_exception".
 */
public abstract class HttpBusinessCallback {

    public void onSuccess(String body) {
    }

    public void onResponse(String body) {
    }

    public void onResult(String body) {
    }

    public void onSuccessMap(Map<String, ?> map) {
    }

    public void onResponseMap(Map<String, ?> map) {
    }

    public void onResponseData(Map<String, ?> map) {
    }

    public void onResult(Map<String, ?> map) {
    }

    public void onMapResult(Map<String, ?> map) {
    }

    public void onFailure(Map<String, ?> map) {
    }

    public void onError(Map<String, ?> map) {
    }
}
