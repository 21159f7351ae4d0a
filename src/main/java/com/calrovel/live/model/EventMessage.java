/*
 * One message string, with both a getter and a setter.
 */
package com.calrovel.live.model;

public class EventMessage {
    private String message;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
