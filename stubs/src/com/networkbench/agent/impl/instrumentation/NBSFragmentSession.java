// Stand-in for the Tingyun (NetworkBench) APM agent: fragment lifecycle hooks, nothing is reported.
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

public class NBSFragmentSession {
    private static final NBSFragmentSession instance = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return instance;
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentOnCreateViewBegin(String name, String fragment, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String fragment) {
    }

    public static void fragmentSessionResumeBegin(String name, String fragment) {
    }

    public static void fragmentSessionResumeEnd(String name, String fragment) {
    }

    public static void fragmentStartEnd(String name, String fragment) {
    }

    public void fragmentSessionStarted(String name, String fragment) {
    }

    public void fragmentSessionPause(String name, boolean visible) {
    }
}
