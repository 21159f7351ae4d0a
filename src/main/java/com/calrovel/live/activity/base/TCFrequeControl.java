package com.calrovel.live.activity.base;

/**
 * Rate limiter: at most count acquisitions in any window of the given seconds.
 */
public class TCFrequeControl {
    private long[] times = new long[0];
    private int next;
    private long windowMs;

    public void setLimit(int count, int seconds) {
        times = new long[count];
        next = 0;
        windowMs = seconds * 1000L;
    }

    /**
     * times[next] is the oldest of the last count acquisitions; a new one is allowed once it has left the window.
     */
    public synchronized boolean tryAcquire() {
        long now = System.currentTimeMillis();
        if (times.length == 0 || (times[next] != 0 && now - times[next] < windowMs)) {
            return false;
        }
        times[next] = now;
        next = (next + 1) % times.length;
        return true;
    }
}
