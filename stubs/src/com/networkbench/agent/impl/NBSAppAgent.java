// Stand-in for the Tingyun (NetworkBench) APM agent: nothing is reported.
package com.networkbench.agent.impl;

public class NBSAppAgent {
    public static void setUserIdentifier(String userId) {
    }
}
