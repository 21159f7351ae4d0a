/*
 * Process-wide holder that forwards IM login, logout and nickname changes to ImEngine and reports
 * login results to a callback. A null callback is allowed and silently skips the report.
 */
package com.calrovel.live.activity.mgr;

import com.calrovel.live.application.App;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.im.call.ImLoginListener;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMCallBack;

/**
 * IM login of the current user through ImEngine. login(uid, sig) reports to the callback set with setLoginCallback.
 */
public class TCLoginMgr {
    private static final TCLoginMgr instance = new TCLoginMgr();
    private TCLoginCallback loginCallback;

    public static TCLoginMgr getInstance() {
        return instance;
    }

    public void setLoginCallback(TCLoginCallback callback) {
        loginCallback = callback;
    }

    public void login(String uid, String sig) {
        // The callback is read here, at call time, so a later setLoginCallback does not redirect
        // the result of a login already under way.
        login(uid, sig, loginCallback);
    }

    /**
     * Logs in again with the saved session's uid and signature.
     */
    public void login(TCLoginCallback callback) {
        // Needs a saved session, because getLoginInfo() is dereferenced for the signature.
        login(UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getLoginInfo().getSig(), callback);
    }

    private void login(String uid, String sig, final TCLoginCallback callback) {
        ImEngine.getInstance().login(uid, sig, new ImLoginListener() {
            @Override
            public void onImLoginSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onImLoginError(int code, String msg) {
                if (callback != null) callback.onFailure(code, msg);
            }
        });
    }

    public void logout() {
        // The logout result is not awaited; the flag below is reset immediately.
        ImEngine.getInstance().logout(null);
        App.isUnionHost = false; // the agent's tools go with the agent
    }

    public void updateNickname(String nickname) {
        // Both outcomes are ignored, so callers get no sign that the nickname change failed.
        ImEngine.getInstance().setNickName(nickname, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public interface TCLoginCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }
}
