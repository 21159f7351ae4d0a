/*
 * Shows the identity verification layout with two buttons: back finishes the screen, and auth
 * opens the IdentityAuthFragment class as an activity for a result. When that child reports result
 * code 304, this screen passes the same code on to its own caller and finishes, so both screens
 * close together. The lifecycle overrides wrap the framework calls with NBS timing hooks.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.fragment.IdentityAuthFragment;

/**
 * 实现功能: 身份认证
 */
public class IdentityAuthPerActivity extends BaseActivity {

    ImageView backButton;
    Button authButton;
    public NBSTraceUnit traceUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_identityauth_per);

        // Both casts assume that these ids in fragment_identityauth_per hold an ImageView and a
        // Button.
        backButton = (ImageView) findViewById(R.id.btn_back);
        authButton = (Button) findViewById(R.id.btnAuth);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here this is the anonymous listener, not the activity, so NBS receives the
                // listener as the click source.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(IdentityAuthPerActivity.this, IdentityAuthFragment.class);
                // startActivityForResult makes the code the child passes to setResult come back
                // through onActivityResult below.
                startActivityForResult(intent, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child that returns 304 triggers this. Every other
        // code, such as RESULT_OK (-1) or RESULT_CANCELED (0), leaves the screen open.
        if (resultCode == 304) {// 认证页返回304时带着同样的结果一并关闭
            setResult(304);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press with NBS, then leaves all handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // NBS begin and end calls bracket super here and in onResume and onStart; the state
        // monitor is notified before super in onStart and onStop.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
