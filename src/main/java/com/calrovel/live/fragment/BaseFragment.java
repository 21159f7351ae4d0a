package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calrovel.live.utils.Handler.CommonDoHandler;
import com.calrovel.live.utils.Handler.CommonHandler;

/**
 * Base of the app's fragments: a click listener and a handler whose messages come back to doHandler.
 * The handler lives from onCreate to onDestroy; replies that arrive outside that time are dropped by the callers.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, CommonDoHandler {
    protected CommonHandler<BaseFragment> fragmentHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHandler = new CommonHandler<BaseFragment>(this);
    }

    public CommonHandler<BaseFragment> getFragmentHandler() {
        return fragmentHandler;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void doHandler(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentHandler != null) {
            fragmentHandler.removeCallbacksAndMessages(null);
            fragmentHandler = null;
        }
    }
}
