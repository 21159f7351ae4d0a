// Stand-in for the Tingyun (NetworkBench) APM agent: app state tracking, nothing is reported.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor instance = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return instance;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
