package com.calrovel.live.Cockroach;

/**
 * Thrown inside Cockroach's nested main loop to end it.
 */
public class QuitCockroachException extends RuntimeException {
    public QuitCockroachException(String message) {
        super(message);
    }
}
