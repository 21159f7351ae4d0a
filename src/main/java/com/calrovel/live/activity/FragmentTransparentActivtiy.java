/*
 * Shows one full-screen page, chosen by the FRAGMENTNAME intent extra, in the shared frame layout
 * with its toolbar hidden. onCreate first asks the fragment manager for a page already held under
 * that key, builds a new one only when none exists, and commits it only if it is not yet added.
 * Afterwards the same key decides whether activity results are forwarded and whether the back key
 * first closes the follow page. The lifecycle overrides wrap the framework calls with NBS timing
 * hooks.
 */
package com.calrovel.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.fragment.AnchorLevelFragment;
import com.calrovel.live.fragment.AnchorStarLevelNewFragment;
import com.calrovel.live.fragment.BindWeiChatFragment;
import com.calrovel.live.fragment.EightRankExplainFragment;
import com.calrovel.live.fragment.ExchangeFragment;
import com.calrovel.live.fragment.FamilyAnchorListFragment;
import com.calrovel.live.fragment.FamilyStarLevelFragment;
import com.calrovel.live.fragment.FoundFragment;
import com.calrovel.live.fragment.GuardianRankingControlFragment;
import com.calrovel.live.fragment.MyFamilyFragment;
import com.calrovel.live.fragment.NearByFragment;
import com.calrovel.live.fragment.MyLevelFragment;
import com.calrovel.live.fragment.MyProfitFragment;
import com.calrovel.live.fragment.NewFollowFragment;
import com.calrovel.live.fragment.NobGainRuleFragment;
import com.calrovel.live.fragment.NobilityControlNewFragment;
import com.calrovel.live.fragment.PhoneBindFragment;
import com.calrovel.live.fragment.PotentialStocks;
import com.calrovel.live.fragment.RankingListControlFragment;
import com.calrovel.live.fragment.RegisterFragment;
import com.calrovel.live.fragment.TipsRecharge;
import com.calrovel.live.fragment.UserAgreementFragment;
import com.calrovel.live.fragment.UserPrivateFragment;
import com.calrovel.live.fragment.WithdrawalsFragment;
import com.calrovel.live.fragment.WithdrawalsRecordFragment;

public class FragmentTransparentActivtiy extends BaseActivity {

    public NBSTraceUnit traceUnit;
    /**
     * Set from the fragment manager when a page survives a recreate, otherwise from the switch;
     * stays null when the key matches no case.
     */
    private Fragment fragment; // 当前显示的Fragment
    /**
     * Used both as the fragment tag and as the selector in onCreate, onActivityResult and
     * onKeyDown.
     */
    private String fragmentName; // Fragment名字
    /**
     * The layout's toolbar, hidden in onCreate and never installed as an action bar.
     */
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_mgr); // 框架布局一直设置为R.layout.activity_fragment_mgr

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String fragmentData = getIntent().getStringExtra("fragmentData");
        // This activity reads this extra under the key fragmentType and passes it only to
        // FamilyAnchorListFragment.
        String fragmentType = getIntent().getStringExtra("fragmentType");
        // GONE, unlike INVISIBLE, also frees the space the toolbar took in the layout.
        toolbar.setVisibility(View.GONE);
        // Fragment标识
        fragmentName = getIntent().getStringExtra("FRAGMENTNAME");
        // 恢复时复用已按标识添加的Fragment
        fragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

        // 按标识创建Fragment
        switch (fragmentName) {
            // The key suffix is not the argument passed: RegisterFragment1 builds with 1 and
            // RegisterFragment0 builds with 3.
            case "RegisterFragment1":
                // Every case guards with fragment == null, so a page restored under the same tag
                // is kept instead of a duplicate being built.
                if (fragment == null) {
                    fragment = RegisterFragment.newInstance(1);
                }
                break;
            case "RegisterFragment0":
                if (fragment == null) {
                    fragment = RegisterFragment.newInstance(3);
                }
                break;
            case "PhoneBindFragment":
                if (fragment == null) {
                    // fragmentData reaches only the phone-bind, guardian-ranking, family-member
                    // and nobility pages; every other page ignores it.
                    fragment = PhoneBindFragment.newInstance(fragmentData);
                }
                break;
            case "MyLevelFragment":
                if (fragment == null) {
                    fragment = new MyLevelFragment();
                }
                break;
            case "TipsRecharge":
                if (fragment == null) {
                    fragment = new TipsRecharge();
                }
                break;
            case "MyFamilyFragment":
                if (fragment == null) {
                    fragment = new MyFamilyFragment();
                }
                break;
            case "MyProfitFragment":
                if (fragment == null) {
                    fragment = new MyProfitFragment();
                }
                break;
            case "WithdrawalsFragment":
                if (fragment == null) {
                    fragment = new WithdrawalsFragment();
                }
                break;
            case "WithdrawalsRecordFragment":
                if (fragment == null) {
                    fragment = new WithdrawalsRecordFragment();
                }
                break;
            case "ExchangeFragment":
                if (fragment == null) {
                    fragment = new ExchangeFragment();
                }
                break;
            case "RankingListControlFragment"://排行榜
                if (fragment == null) {
                    fragment = new RankingListControlFragment();
                }
                break;
            case "NewFollowFragment"://关注
                if (fragment == null) {
                    fragment = new NewFollowFragment();
                }
                break;
            case "NearByFragment"://附近
                if (fragment == null) {
                    fragment = NearByFragment.newInstance();
                    // Nothing in this activity sets the user-visible hint on a page it adds
                    // straight into contentFrame, so the hint is set to true before the page is
                    // attached.
                    fragment.setUserVisibleHint(true);
                }
                break;
            case "FoundFragment"://发现
                if (fragment == null) {
                    fragment = new FoundFragment();
                }
                break;
            case "GuardianRankingFragment"://守护榜
                if (fragment == null) {
                    // The key and the built class differ here: GuardianRankingFragment builds
                    // GuardianRankingControlFragment, just as NobilityControlFragment builds
                    // NobilityControlNewFragment.
                    fragment = GuardianRankingControlFragment.newInstance(fragmentData);
                }
                break;
            case "FamilyAnchorListFragment"://家族成员
                if (fragment == null) {
                    fragment = FamilyAnchorListFragment.newInstance(fragmentData, fragmentType);
                }
                break;
            case "UserAgreementFragment"://协议条款
                if (fragment == null) {
                    fragment = new UserAgreementFragment();
                }
                break;
            case "UserPrivateFragment":
                if (fragment == null) {
                    fragment = new UserPrivateFragment();
                }
                break;

            case "NobilityControlFragment"://贵族中心
                if (fragment == null) {
                    fragment = NobilityControlNewFragment.newInstance(fragmentData);
                }
                break;
            case "BindWeiChatFragment"://绑定微信
                if (fragment == null) {
                    fragment = new BindWeiChatFragment();
                }
                break;
            case "AnchorStarLevelNewFragment"://等级
                if (fragment == null) {
                    fragment = new AnchorStarLevelNewFragment();
                }
                break;
            case "AnchorLevelFragment"://等级
                if (fragment == null) {
                    fragment = new AnchorLevelFragment();
                }
                break;
            case "FamilyStarLevelFragment"://等级
                if (fragment == null) {
                    fragment = new FamilyStarLevelFragment();
                }
                break;
            case "PotentialStocks"://潜力股
                if (fragment == null) {
                    fragment = new PotentialStocks();
                }
                break;
            case "EightRankExplainFragment":
                if (fragment == null) {
                    fragment = new EightRankExplainFragment();
                }
                break;
            case "NobGainRuleFragment":
                if (fragment == null) {
                    fragment = new NobGainRuleFragment();
                }
                break;
        }

        // An unknown key leaves fragment null and nothing is committed, so contentFrame stays
        // empty. A restored page is already added, so only a newly built page reaches
        // commitFragment.
        if (fragment != null && !fragment.isAdded()){
            commitFragment(fragmentName); // 提交Fragment
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * @param tag Fragment的标识
     */
    private void commitFragment(String tag) {
        // Fragment管理器
        FragmentManager fragmentManager = FragmentTransparentActivtiy.this.getSupportFragmentManager();

        // Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 判断fragment有没有添加进去，有添加,没添加
        if (!fragment.isAdded()) {
            // Adding under the tag is what lets findFragmentByTag in onCreate recover this page
            // after a recreate.
            transaction.add(R.id.contentFrame, fragment, tag).show(fragment);
        } else {
            transaction.hide(fragment);
        }

        // The transaction runs after onCreate returns, so isAdded on the new page stays false
        // until it executes.
        transaction.commitAllowingStateLoss(); // 提交事务
    }


    /**
     * 贵族中心时把结果转交给当前fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the nobility key gets the result relayed to the page, with the codes unchanged.
        // That key always builds a page, so fragment is set here; other keys rely on
        // super.onActivityResult alone.
        if (fragmentName.equals("NobilityControlFragment")) {//贵族中心
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        // For the follow page, back first calls dismissFollowPage. The press is not consumed and
        // still falls through to super, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragmentName.equals("NewFollowFragment")) {
            ((NewFollowFragment) fragment).dismissFollowPage();//关注界面
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // NBS begin and end calls bracket super, so only the framework work is timed.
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
