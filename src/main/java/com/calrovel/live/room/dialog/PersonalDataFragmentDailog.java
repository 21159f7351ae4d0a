/*
 * Shows a user card as a DialogFragment. The caller must set the ids and listeners through
 * showInfo, setRoomId and the two listener setters before the view is created, because
 * onCreateView reads them at once. onCreateView wires the buttons, chooses which buttons to show
 * and asks PersonalDataViewModel for the profile. Each LiveData reply then reaches an observer
 * that fills the card, flips the follow state, tells the room through PersonalClickMoreNOSpeek, or
 * shows a toast and closes. The userInfo field is filled by the profile reply, and every click and
 * follow result depends on it.
 */
package com.calrovel.live.room.dialog;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.room.viewmodel.PersonalDataViewModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.imengine.ImEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user card of the viewer room: profile and counts, follow, @, whisper, gift and, for the host or a
 * site manager, the moderation menu (App.listMore labels) run through PersonalDataViewModel.
 */
public class PersonalDataFragmentDailog extends DialogFragment implements View.OnClickListener {
    /**
     * Scoped to this fragment through ViewModelProviders.of(this).
     */
    private PersonalDataViewModel viewModel;
    /**
     * Called without a null check for host follow, kick results and the chat actions, so it must
     * be set before any of these can run.
     */
    private PersonalClickMoreNOSpeek listener;
    /**
     * Optional: it is checked for null before its only call.
     */
    private AtSomeoneListern atSomeoneListern;
    private String userId, anchorId, roomId;
    /**
     * Stays null until the profile reply arrives, and onClick ignores every tap until then.
     */
    private UinfoModel userInfo;
    private View view;

    /**
     * Stores the ids that onCreateView and the menu read. This must run before the view is
     * created, because userId is dereferenced there.
     */
    public void showInfo(String userId, String anchorId, boolean isHostFamily) {
        this.userId = userId;
        this.anchorId = anchorId;
    }

    /**
     * The profile request and each room-scoped moderation call take this room id.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setOnDialogNoSpeekListener(PersonalClickMoreNOSpeek listener) {
        this.listener = listener;
    }

    public void setAtSomeoneListern(AtSomeoneListern atSomeoneListern) {
        this.atSomeoneListern = atSomeoneListern;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_personal_info_new, container, false);
        // One handler serves all six views, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.headImg, R.id.btnFollow, R.id.btnHomePage, R.id.btnPrivate, R.id.btnSend, R.id.btnMore_click}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // On your own card, self hides both the follow button and the moderation button.
        boolean self = userId.equals(UserInfoManager.INSTANCE.getUserIdtoString());
        // The host of this room or a site manager may manage. showMoreMenu later removes the
        // site-wide items for anyone who is not a manager, so a host who is not a manager sees
        // only room actions.
        boolean canManage = UserInfoManager.INSTANCE.getUserIdtoString().equals(anchorId) || UserInfoManager.INSTANCE.getLoginInfo().getIsmanager();
        view.findViewById(R.id.btnMore_click).setVisibility(!self && canManage ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btnFollow).setVisibility(self ? View.GONE : View.VISIBLE);
        viewModel = ViewModelProviders.of(this).get(PersonalDataViewModel.class);
        // Observers are registered before getUinfo, so the reply handlers already exist when the
        // request goes out.
        observe();
        viewModel.getUinfo(roomId, userId);
        return view;
    }

    private void observe() {
        viewModel.uinfoModelLiveData.observe(this, new Observer<UinfoModel>() {
            @Override
            public void onChanged(UinfoModel info) {
                // Kept for the click handlers and the follow toggle, which read its follow flag,
                // nickname and type.
                userInfo = info;
                GlideHelper.loadAvatar((ImageView) view.findViewById(R.id.headImg), info.getAvatar());
                ((TextView) view.findViewById(R.id.strName)).setText(info.getNickname());
                ((TextView) view.findViewById(R.id.strUserid)).setText("ID " + userId);
                ((TextView) view.findViewById(R.id.tvLevelLogo)).setText(String.valueOf(info.getLevel()));
                ((TextView) view.findViewById(R.id.tvFollowNum)).setText(info.getConcern());
                ((TextView) view.findViewById(R.id.tvFanNum)).setText(info.getFans());
                ((TextView) view.findViewById(R.id.tvGiftNum)).setText(info.getGive());
                showFollow();
            }
        });
        viewModel.followLiveData.observe(this, new Observer<CommonParseModel<Object>>() {
            @Override
            public void onChanged(CommonParseModel<Object> o) {
                // Any posted follow result flips the local flag instead of reloading the profile,
                // so the label follows the last tap.
                userInfo.setMyconcern(!userInfo.isMyconcern());
                showFollow();
            }
        });
        viewModel.kickPeopleOutData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // Removes the user from the room's member list before the card closes.
                listener.removeMember(userId);
                dismiss();
            }
        });
        viewModel.nospeakingData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // The muted user's room learns it by IM.
                ImEngine.getInstance().sendBannedPost(roomId, userId, true, userInfo.getNickname(), null);
                ToastUtils.show(getContext(), "禁言成功");
                dismiss();
            }
        });
        viewModel.noSpeakAllData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String type) {
                // The server tells the whole site by IM.
                ToastUtils.show(getContext(), "禁言成功");
                dismiss();
            }
        });
        // One observer for the account ban and room close replies: it shows the message it
        // receives and closes the card.
        Observer<String> toast = new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                ToastUtils.show(getContext(), msg);
                dismiss();
            }
        };
        viewModel.noLoginLiveData.observe(this, toast);
        viewModel.controlLiveSteamData.observe(this, toast);
    }

    /**
     * Reads userInfo, so it may only run after the profile has arrived.
     */
    private void showFollow() {
        ((TextView) view.findViewById(R.id.btnFollow)).setText(userInfo.isMyconcern() ? "已关注" : "＋关注");
    }

    @Override
    public void onClick(View v) {
        // Every branch below reads userInfo, so taps wait for the profile.
        if (userInfo == null) return;
        int id = v.getId();
        if (id == R.id.headImg) {
            startActivity(new Intent(getActivity(), FollewOrFansActivity.class).putExtra("userinfo", userId));
        } else if (id == R.id.btnFollow) {
            // The host is followed through the room, which also updates its own follow button.
            if (userId.equals(anchorId)) {
                // No reply is awaited here: the flag and the label flip at once. For example,
                // tapping a followed host makes the label read ＋关注.
                if (userInfo.isMyconcern()) listener.addCancelListener();
                else listener.addFollowListener();
                userInfo.setMyconcern(!userInfo.isMyconcern());
                showFollow();
            } else {
                // For other users the label changes only when followLiveData posts a result.
                viewModel.setFollow(userInfo.isMyconcern() ? "cancel" : "follow", userId);
            }
        } else if (id == R.id.btnMore_click) {
            showMoreMenu();
        } else if (userId.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
            ToastUtils.show(getContext(), "不能对自己操作");
        } else {
            // The chat input opens in @ mode for "someone", in whisper mode otherwise.
            userInfo.setType(id == R.id.btnHomePage ? "someone" : "whisper");
            if (id == R.id.btnHomePage) {
                listener.atSomeone(userInfo);
                if (atSomeoneListern != null) atSomeoneListern.atSomeone();
            } else if (id == R.id.btnPrivate) {
                listener.showPrivate(userInfo);
            } else if (id == R.id.btnSend) {
                listener.addSenderGift(userId, userInfo.getNickname());
            }
            // Each of these three actions closes the card after handing the action to the room.
            dismiss();
        }
    }

    private void showMoreMenu() {
        // Copies App.listMore, so removing the site-wide items leaves the shared list unchanged.
        List<String> labels = new ArrayList<>(App.listMore);
        // Site-wide actions are for site managers only.
        if (!UserInfoManager.INSTANCE.getLoginInfo().getIsmanager()) {
            labels.removeAll(Arrays.asList("全站禁言", "封号", "关闭直播间10分钟"));
        }
        // The final array lets the click handler map a tapped index back to its label.
        final String[] items = labels.toArray(new String[0]);
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (items[which]) {
                    case "将该用户移出房间":
                    case "加入黑名单":
                        // Both labels send the same request. userId must be numeric, because
                        // Integer.parseInt throws NumberFormatException otherwise.
                        viewModel.kickPeopleOut(roomId, Integer.parseInt(userId), 1, 1, "");
                        break;
                    case "不看TA发言(重置房间后无效)":
                        // Local only: the room hides this user's messages and no request is sent.
                        listener.setNoSpeek(userId);
                        dismiss();
                        break;
                    case "禁言":
                        viewModel.setNospeaking(roomId, Integer.parseInt(userId), 2, 1, "");
                        break;
                    case "全站禁言":
                        // The site-wide mute passes the acting manager's id first and the target's
                        // id second.
                        viewModel.setNospeak(UserInfoManager.INSTANCE.getUserIdtoString(), userId, "", "globalset", "4294967296");
                        break;
                    case "封号":
                        // The account ban passes the target first and the acting manager second,
                        // the reverse of the site mute.
                        viewModel.setnologin(userId, UserInfoManager.INSTANCE.getUserIdtoString());
                        break;
                    case "关闭直播间10分钟":
                        // Closes the room for 600 seconds, which is the ten minutes in the label.
                        viewModel.setControlLiveSteam(UserInfoManager.INSTANCE.getUserIdtoString(), roomId, "600");
                        break;
                    case "设为房管":
                        // userId is sent twice, once as a string and once parsed to an int.
                        viewModel.groupadmin(roomId, userId, 1, Integer.parseInt(userId));
                        break;
                }
            }
        }).show();
    }

    /**
     * Room-side callbacks that the card calls for actions it cannot do itself.
     */
    public interface PersonalClickMoreNOSpeek {
        /** Messages of this user are no longer shown. */
        void setNoSpeek(String content);

        void showPrivate(UinfoModel model);

        void addFollowListener();

        void addCancelListener();

        /**
         * onClick passes the shown user's id as sendType and that user's nickname as
         * senderUserName.
         */
        void addSenderGift(String sendType, String senderUserName);

        void atSomeone(UinfoModel userinfoModel);

        /**
         * Called after a kick or blacklist succeeds, with the id of the removed user.
         */
        void removeMember(String userID);
    }

    /**
     * An extra hook, called after listener.atSomeone only when it is set.
     */
    public interface AtSomeoneListern {
        void atSomeone();
    }
}
