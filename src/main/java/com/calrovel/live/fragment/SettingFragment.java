/*
 * Shows the settings list, wires each entry to this fragment's click handler and hides the agent
 * entry for non-agents. Most entries open a fragment inside a host activity by passing its name
 * and optional data as extras. Logout clears the login and user state, then restarts at the start
 * screen on a fresh task.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.R;
import com.calrovel.live.activity.CancelAccountActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.ModifyPasswordActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.galmeto.base.helper.UserInfoManager;

/**
 * The settings screen (FragmentMgrActivity "SettingFragment"): account, lists, messages, agreements and logout.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Every id here gets the click listener in onCreateView, so the layout must contain each one.
     */
    private static final int[] ITEMS = {R.id.tvPhoneBind, R.id.tvModifyPassword, R.id.tvBlackList, R.id.tvSystemMsg,
            R.id.tvFeedback, R.id.tvUserAgreement, R.id.tvUserPrivate, R.id.tvOfficialActing, R.id.tvCancelAccount, R.id.btnLogout};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The agent tools are only for agents (the login's isagent flag).
        view.findViewById(R.id.tvOfficialActing).setVisibility(App.isUnionHost ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The BaseFragment click handler is empty, so this call has no effect today.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvPhoneBind) {
            String phone = UserInfoManager.INSTANCE.getUserInfo().getCellphone();
            // A null cellphone is passed as "", so the bind screen always receives a string.
            open(FragmentTransparentActivtiy.class, "PhoneBindFragment", phone == null ? "" : phone);
        } else if (id == R.id.tvModifyPassword) {
            startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
        } else if (id == R.id.tvBlackList) {
            open(FragmentMgrActivity.class, "BlackListMgrFragmnet", null);
        } else if (id == R.id.tvSystemMsg) {
            open(FragmentMgrActivity.class, "SystemNavMsgFragment", null);
        } else if (id == R.id.tvFeedback) {
            open(FragmentMgrActivity.class, "FeedbackFragment", null);
        } else if (id == R.id.tvUserAgreement) {
            open(FragmentTransparentActivtiy.class, "UserAgreementFragment", null);
        } else if (id == R.id.tvUserPrivate) {
            open(FragmentTransparentActivtiy.class, "UserPrivateFragment", null);
        } else if (id == R.id.tvOfficialActing) {
            open(FragmentMgrActivity.class, "OfficialActingFragmnet", null);
        } else if (id == R.id.tvCancelAccount) {
            startActivity(new Intent(getActivity(), CancelAccountActivity.class));
        } else if (id == R.id.btnLogout) {
            // The login manager and user info are cleared before the start screen launches. The
            // new-task and clear-task flags remove the existing back stack, so Back cannot return
            // to a logged-in screen.
            TCLoginMgr.getInstance().logout();
            UserInfoManager.INSTANCE.onLogout();
            Intent intent = new Intent(getActivity(), StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Host activities read the fragment name from "FRAGMENTNAME" and the payload from
     * "fragmentData"; when data is null the extra is stored as null.
     */
    private void open(Class<?> host, String name, String data) {
        Intent intent = new Intent(getActivity(), host);
        intent.putExtra("FRAGMENTNAME", name);
        intent.putExtra("fragmentData", data);
        startActivity(intent);
    }
}
