/*
 * Hosts one page, chosen by the FRAGMENTNAME intent extra, inside contentFrame under a toolbar.
 * onCreate maps that key to a title and a page instance. commitFragment then attaches the page,
 * and prefers a page the fragment manager already holds under the same key after a recreate. Later
 * handlers read the same key to choose the menu to inflate, the page method a toolbar item calls,
 * and whether activity results are forwarded, so fragmentName and fragment are state that every
 * handler shares. The lifecycle overrides wrap the framework calls with NBS timing and state
 * hooks.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.fragment.BlackListMgrFragmnet;
import com.calrovel.live.fragment.BoundAnchorFragment;
import com.calrovel.live.fragment.EditInfoFragment;
import com.calrovel.live.fragment.EditNameFargment;
import com.calrovel.live.fragment.FeedbackFragment;
import com.calrovel.live.fragment.GiftDeductFragment;
import com.calrovel.live.fragment.InviteAnchorFragment;
import com.calrovel.live.fragment.LiveRoomManagerFragment;
import com.calrovel.live.fragment.ManagerFragment;
import com.calrovel.live.fragment.OfficialActingFragment;
import com.calrovel.live.fragment.RelatedDataQueryFragment;
import com.calrovel.live.fragment.SettingFragment;
import com.calrovel.live.fragment.SystemNavMsgFragment;

/**
 * 实现功能: fragment容器
 */
public class FragmentMgrActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;
    /**
     * The page shown in contentFrame. onCreate sets it, and commitFragment may replace it with the
     * restored instance. onOptionsItemSelected casts it to a concrete page class, so its type must
     * match fragmentName.
     */
    private Fragment fragment;
    /**
     * Key from the FRAGMENTNAME extra. It is both the fragment tag and the selector in every
     * switch below, which keeps the tag and the chosen page tied together.
     */
    private String fragmentName;
    /**
     * Raw string from the fragmentData extra, passed only to the ManagerFragment pages;
     * getStringExtra gives null when the caller omits it.
     */
    private String fragmentData;
    /**
     * Value of the type extra; it picks both the RelatedDataQueryFragment title and the argument
     * that page is built with.
     */
    private String fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the NBS span covers all of creation;
        // activityCreateEndIns closes it at the end of this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_mgr);
        // fragmentName must be set before any setActionBarTitle call, because that method switches
        // on it to pick the up arrow. A missing extra leaves it null, and the String switch below
        // then throws NullPointerException.
        fragmentName = getIntent().getStringExtra("FRAGMENTNAME");
        fragmentData = getIntent().getStringExtra("fragmentData");
        fragmentType = getIntent().getStringExtra("type");
        // Each case sets the toolbar title first and then builds the page. fragment starts out
        // null in onCreate, so a page is built here every time, and commitFragment decides
        // afterwards whether a restored page takes its place.
        switch (fragmentName) {
            case "EditInfoFragment":
                setActionBarTitle("编辑资料");
                if (fragment == null) {
                    fragment = new EditInfoFragment();
                }
                break;
            // The nickname and signature keys share one page class and differ only in its
            // argument: 1 goes with the nickname title and 2 with the signature title.
            case "EditNameFargment":
                setActionBarTitle("昵称");
                if (fragment == null) {
                    fragment = EditNameFargment.newInstance(1);
                }
                break;
            case "EditNameFargment1":
                setActionBarTitle("签名");
                if (fragment == null) {
                    fragment = EditNameFargment.newInstance(2);
                }
                break;
            case "SettingFragment":
                setActionBarTitle("设置");
                if (fragment == null) {
                    fragment = new SettingFragment();
                }
                break;
            case "SystemNavMsgFragment":
                setActionBarTitle("系统消息");
                if (fragment == null) {
                    fragment = new SystemNavMsgFragment();
                }
                break;
            case "LiveRoomManagerFragment":
                setActionBarTitle("直播间管理");
                if (fragment == null) {
                    fragment = new LiveRoomManagerFragment();
                }
                break;
            case "BlackListMgrFragmnet":
                setActionBarTitle("黑名单管理");
                if (fragment == null) {
                    fragment = new BlackListMgrFragmnet();
                }
                break;
            // The key suffix is not the argument passed: ManagerFragment1 passes 2,
            // ManagerFragment2 passes 1 and ManagerFragment3 passes 3, each together with
            // fragmentData.
            case "ManagerFragment1":
                setActionBarTitle("禁言管理");
                if (fragment == null) {
                    fragment = ManagerFragment.newInstance(2, fragmentData);
                }
                break;
            case "ManagerFragment2":
                setActionBarTitle("黑名单管理");
                if (fragment == null) {
                    fragment = ManagerFragment.newInstance(1, fragmentData);
                }
                break;
            case "ManagerFragment3":
                setActionBarTitle("房管设置");
                if (fragment == null) {
                    fragment = ManagerFragment.newInstance(3, fragmentData);
                }
                break;
            case "FeedbackFragment":
                setActionBarTitle("意见反馈");
                if (fragment == null) {
                    fragment = new FeedbackFragment();
                }
                break;
            case "OfficialActingFragmnet":
                setActionBarTitle("官方代理功能");
                if (fragment == null) {
                    fragment = new OfficialActingFragment();
                }
                break;
            case "BoundAnchorFragment":
                setActionBarTitle("绑定主播列表");
                if (fragment == null) {
                    fragment = new BoundAnchorFragment();
                }
                break;
            case "InviteAnchorFragment":
                setActionBarTitle("邀请主播");
                if (fragment == null) {
                    fragment = new InviteAnchorFragment();
                }
                break;
            case "GiftDeductFragment":
                setActionBarTitle("礼物提成查询");
                if (fragment == null) {
                    fragment = new GiftDeductFragment();
                }
                break;
            case "RelatedDataQueryFragment":
                // fragmentType must be non-null or this String switch throws. A value outside "1"
                // to "4" skips setActionBarTitle entirely, so the toolbar is never installed as
                // the support action bar and shows no title or up arrow. The page still receives
                // the raw type.
                switch (fragmentType) {
                    case "1":
                        setActionBarTitle("主播出勤查询");
                        break;
                    case "2":
                        setActionBarTitle("粉丝增长查询");
                        break;
                    case "3":
                        setActionBarTitle("微信访客查询");
                        break;
                    case "4":
                        setActionBarTitle("主播分享次数统计");
                        break;
                }
                if (fragment == null) {
                    fragment = RelatedDataQueryFragment.newInstance(fragmentType);
                }
                break;
        }
        // The key must match a case above, or a page must already be restored under that tag,
        // because commitFragment dereferences fragment.
        commitFragment(fragmentName);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Adds the page into contentFrame when it is not yet attached; a page already attached under
     * the tag is kept and shown instead. commitAllowingStateLoss does not throw when state has already been saved, but the
     * transaction may then be lost on restore.
     */
    private void commitFragment(String tag) {
        // After a recreate, the fragment manager has already re-attached the previous page under
        // this tag. Switching to it keeps a second copy from being stacked in contentFrame, and it
        // lets the later casts and calls reach the page that is actually visible.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            fragment = restored;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A newly built page is added under the tag so that findFragmentByTag can find it again
        // after the next recreate.
        if (!fragment.isAdded()) {
            transaction.add(R.id.contentFrame, fragment, tag).show(fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void setActionBarTitle(String title) {
        // Installs the toolbar as the support action bar on each call; a key whose case never
        // calls this method gets no action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            Drawable upArrow = null;
            // Every branch, default included, loads the same back drawable and tints it
            // color_313131 with SRC_ATOP, so the arrow looks the same for every key.
            switch (fragmentName) {
                case "EditInfoFragment"://编辑资料
                    upArrow = getResources().getDrawable(R.drawable.pub_btn_back_white_n);
                    upArrow.setColorFilter(getResources().getColor(R.color.color_313131), PorterDuff.Mode.SRC_ATOP);
                    break;
                case "EditNameFargment"://昵称
                case "EditNameFargment1"://签名
                    upArrow = getResources().getDrawable(R.drawable.pub_btn_back_white_n);
                    upArrow.setColorFilter(getResources().getColor(R.color.color_313131), PorterDuff.Mode.SRC_ATOP);
                    break;
                case "SettingFragment"://设置
                case "PhoneBindFragment"://手机绑定
                case "LiveRoomManagerFragment":
                case "BlackListMgrFragmnet"://黑名单管理
                case "SystemNavMsgFragment"://系统消息
                case "GuardianRankingFragment"://守护排行
                case "ManagerFragment1"://禁言管理--导航
                case "ManagerFragment2"://黑名单管理--导航
                case "ManagerFragment3"://房管列表--导航
                case "FeedbackFragment"://意见反馈
                case "EditUserFragemnt"://编辑身份
                case "BoundAnchorFragment"://绑定主播列表
                case "InviteAnchorFragment"://邀请主播
                case "GiftDeductFragment"://礼物提成查询
                case "RelatedDataQueryFragment"://粉丝数据查询
                case "NobilityControlFragment"://贵族
                    upArrow = getResources().getDrawable(R.drawable.pub_btn_back_white_n);
                    upArrow.setColorFilter(getResources().getColor(R.color.color_313131), PorterDuff.Mode.SRC_ATOP);
                    break;
                default:
                    upArrow = getResources().getDrawable(R.drawable.pub_btn_back_white_n);
                    upArrow.setColorFilter(getResources().getColor(R.color.color_313131), PorterDuff.Mode.SRC_ATOP);
                    break;
            }
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Hides the home logo while the up arrow set above stays visible; taps on the arrow
            // arrive as android.R.id.home in onOptionsItemSelected.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        switch (fragmentName) {
            case "EditInfoFragment"://编辑资料
            case "EditNameFargment"://昵称
            case "EditNameFargment1"://签名
            case "EditUserFragemnt": {//编辑身份
                getMenuInflater().inflate(R.menu.menu_main, menu);
                break;
            }
            case "FeedbackFragment": {//意见反馈
                getMenuInflater().inflate(R.menu.menu_send, menu);
                break;
            }
            case "SettingFragment"://设置
            case "SystemNavMsgFragment"://系统消息
            case "BlackListMgrFragmnet"://黑名单管理
            case "LiveRoomManagerFragment":
            case "GuardianRankingFragment"://守护排行
            case "ManagerFragment1"://禁言管理--导航
            case "ManagerFragment2"://黑名单管理--导航
            case "ManagerFragment3"://房管列表--导航
            case "BoundAnchorFragment"://绑定主播列表
            case "InviteAnchorFragment"://邀请主播
            case "GiftDeductFragment"://礼物提成查询
            case "RelatedDataQueryFragment"://粉丝数据查询
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each return path below calls onOptionsItemSelectedExit first, which keeps the NBS enter
        // and exit calls paired.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow finishes the activity outright, because the page was added without
            // addToBackStack and there is no back stack to pop.
            finish();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        if (id == R.id.action_settings) {//确定
            // The casts depend on onCreate having built the matching page class for this key.
            // Other keys ignore the confirm item but still report it as handled.
            switch (fragmentName) {
                case "EditNameFargment"://昵称
                case "EditNameFargment1"://签名
                    ((EditNameFargment) fragment).submitEdit();
                    break;
                case "EditInfoFragment"://编辑资料
                    ((EditInfoFragment) fragment).saveUserInfo();
                    break;
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        if (id == R.id.btnSend) {//意见反馈提交按钮
            // btnSend reaches the page only while the feedback key is showing; otherwise the tap
            // is consumed and has no effect.
            if ("FeedbackFragment".equals(fragmentName)) {
                ((FeedbackFragment) fragment).submitFeedback();
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        // Items not handled above fall through to the base activity, and its answer is returned
        // after the NBS exit call.
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    /**
     * 编辑资料、编辑身份时把结果转交给当前fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two keys get the result relayed to the page, with the request and result
        // codes unchanged; other keys rely on super.onActivityResult alone.
        if (fragmentName.equals("EditInfoFragment")) {//编辑资料
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragmentName.equals("EditUserFragemnt")) {//编辑身份
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press with NBS and leaves all handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, resume and start are each bracketed by NBS begin and end calls around super, so
        // the timed span is the framework work.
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
        // The NBS state monitor is notified before super in both onStart and onStop.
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
