// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): per-user group settings.
package com.tencent.imsdk;

public class TIMGroupSettings {
}
