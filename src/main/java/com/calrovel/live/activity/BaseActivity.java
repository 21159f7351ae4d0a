/*
 * Base activity that gets the shared HttpAction on create and reports pause and resume to
 * MobclickAgent. Each instance also gets a CommonHandler bound to itself; subclasses override
 * doHandler to handle messages sent through commonHandler, and the default does nothing. onDestroy
 * drops queued work and clears the handler.
 */
package com.calrovel.live.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.utils.Handler.CommonDoHandler;
import com.calrovel.live.utils.Handler.CommonHandler;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener,CommonDoHandler {
    protected HttpAction  httpAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpAction= HttpAction.getInstance();
        // Runs after super.onCreate, so subclasses can use commonHandler and httpAction once their
        // own super.onCreate returns.
        initCommonHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commonHandler != null) {
            // A null token removes every pending callback and message, so nothing queued is
            // delivered to the destroyed activity.
            commonHandler.removeCallbacksAndMessages(null);
            commonHandler = null;
        }
    }

    @Override
    public void doHandler(Message msg) {

    }

    private void initCommonHandler() {
        commonHandler=new CommonHandler<BaseActivity>(this);
    }
    protected CommonHandler<BaseActivity>  commonHandler;
}
