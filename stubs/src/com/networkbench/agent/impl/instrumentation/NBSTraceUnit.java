// Stand-in for the Tingyun (NetworkBench) APM agent: the trace field injected into activities and fragments.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
