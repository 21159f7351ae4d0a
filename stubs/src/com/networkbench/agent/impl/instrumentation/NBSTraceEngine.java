// Stand-in for the Tingyun (NetworkBench) APM agent: tracing, nothing is reported.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
