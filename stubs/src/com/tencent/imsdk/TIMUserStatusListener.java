// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): status of the logged-in user.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
