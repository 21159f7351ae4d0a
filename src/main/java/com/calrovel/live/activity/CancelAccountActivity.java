/*
 * Shows the account-cancellation screen. The back icon finishes the activity, and the link button
 * opens a customer-service chat filled in with the current user's id, name and avatar, the device
 * name and detail, and the platform and channel. Each lifecycle override wraps its super call in
 * NBS instrumentation calls, and onCreate begins tracing before anything else runs.
 */
package com.calrovel.live.activity;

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
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.customerservicemodule.CustomerserviceManager;

public class CancelAccountActivity extends BaseActivity {
/**
 * Declared for the NBS tracing calls that wrap this activity's lifecycle.
 */
public NBSTraceUnit _nbs_trace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that creation is measured; activityCreateEndIns
        // closes it after the views are wired.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        Button btnLink=findViewById(R.id.btnLink);
        ImageView ivBack =findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here this is the anonymous listener, not the activity, so the listener is what
                // the event is recorded against.
                NBSActionInstrumentation.onClickEventEnter(v,this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                // Arguments after the activity are: user id, user name, avatar, an empty string, a
                // fixed title, the device name joined to the device detail, and a label built from
                // AppConfig.platform and AppConfig.channel.
                CustomerserviceManager.getInstance().startChatWithInfo(CancelAccountActivity.this, UserInfoManager.INSTANCE.getUserIdtoString(),
                        UserInfoManager.INSTANCE.getUserName(),
                        UserInfoManager.INSTANCE.getUserInfo().getAvatar(),
                        "", "官方客服", Utility.getDeviceName() + Utility.getDeviceDetail(),
                        "平台 " + AppConfig.platform + "渠道 " + AppConfig.channel);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
// Records the key press, then returns the default result unchanged.
NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
// Begin and end calls bracket super.onRestart so the restart is timed.
NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    protected void onStart() {
// The state monitor is told about start and stop before the super calls run; onStop has no
// matching end call.
NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
