/*
 * Viewer side of a live room. When a live model is present and the view model exists, it enters
 * the room through the view model, registers itself as the IM room listener and replays stored
 * announcements into the chat line. LiveData observers then drive the screen: the enter result
 * fills the top view and first-recharge icon and sends the IM enter message, the auth status
 * decides how link-mic starts, and the push URL is handed to the fragment listener. The host
 * context must implement BaseRoomInterface, which receives closeRoom when the room ends or the
 * viewer is kicked. The first-charge icon opens a first-charge dialog, which leads to a pay dialog
 * that is dismissed again on resume.
 */
package com.calrovel.live.room.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.funaction.AdapterItemCallBack;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.linkmic.LinkMicModel;
import com.calrovel.live.room.dialog.ChoosePayDialog;
import com.calrovel.live.room.dialog.FirstChargeDialog;
import com.calrovel.live.room.dialog.LinkMicFragmentDialog;
import com.calrovel.live.room.listener.BaseRoomInterface;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.AuthDialog;
import com.calrovel.live.view.DialogchangHeadImage;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.TCUtils;
import com.galmeto.im.call.GetGropInfoCallback;
import com.galmeto.imengine.ImEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewerLiveFragment extends BaseRoomLiveFragment<LiveRoomViewModel> implements View.OnClickListener, LinkMicFragmentDialog.OnStartLinkMicListener {

    private LinkMicFragmentDialog linkMicFragmentDialog;
    private ImageView ivFirstCharge;
    private FirstChargeDialog firstChargeDialog;
    private ChoosePayDialog choosePayDialog;


    /**
     * Link-mic entries parsed from the IM group info; the list is created in initView and only
     * appended to here.
     */
    private List<LinkMicModel> micModels;
    /**
     * Camera, microphone and location are requested together in one call before link-mic starts.
     */
    private final static String[] permissionManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    private final static int PERMISSION_REQUEST_CODE = 1;

    /**
     * Sums the check results: a granted permission returns 0 and a refused one a negative value,
     * so the sum is 0 only when all four are granted. For example, camera granted (0) plus audio
     * denied (-1) gives -1, and all four are requested again; negative values cannot cancel each
     * other out.
     */
    public void permissionCheck() {
        int permissionCount = 0;
        for (int i = 0; i < permissionManifest.length; i++) {
            permissionCount += PermissionChecker.checkSelfPermission(getActivity(), permissionManifest[i]);
        }

        if (permissionCount != 0) {
            ActivityCompat.requestPermissions(getActivity(), permissionManifest, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement BaseRoomInterface, so
        // this fragment can only live in such an activity.
        baseRoomInterface = (BaseRoomInterface) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the activity.
        baseRoomInterface = null;
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.fragment_viewer_live;
    }


    @Override
    public void setData(LiveModel liveMdel, String UserSig) {
        this.mLiveModel = liveMdel;
        super.setData(liveMdel, UserSig);
        DebugLogs.log("MAY_LOG------->ViewerLiveFragment--->setData");


        if (null != viewModel) {
            enterRoom();
        }
    }


    /**
     * Sends the IM enter message, adds a local enter line to the chat, and for VIP levels 1 to 7
     * plays the VIP animation and sends a VIP enter message. Example: level "3" plays both; "0" or
     * "8" plays neither.
     */
    private void sendEnterIm() {
        ImEngine.getInstance().sendEnterRoom(mLiveModel.getChatRoomId(), null);
        // 处理VIP等级的弹幕
        String vipLavel = UserInfoManager.INSTANCE.getUserInfo().getVip_level();


        ChatLineModel chatLineModel = new ChatLineModel();
        chatLineModel.setEnterRoomMedel();
        mChatLineView.setChatLine(chatLineModel.setEnterRoomMedel(), isNoSpeek);

        // The empty check runs before parsing, but a non-numeric level would still make
        // Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(vipLavel) && !vipLavel.isEmpty() && Integer.valueOf(vipLavel) > 0 && Integer.valueOf(vipLavel) < 8) {
            onCreateVIPAnimation(JsonUtil.getInstance().toJson(chatLineModel.setVVipModel()));
            ImEngine.getInstance().sendVIPInter(mLiveModel.getChatRoomId(), vipLavel, null);
        }
    }


    @Override
    protected void observeLiveData() {
        super.observeLiveData();

        // Handles the enter-room result and applies the room state in order: manager flag,
        // blacklist, top view, sign-in popup, first-charge icon, VIP label, then the IM enter
        // message.
        viewModel.getEntenModelLiveData().observe(this, roomLiveDataWrap -> {


            if (roomLiveDataWrap != null) {

                mFragmentListener.isAnchorOnLine(mLiveModel, true);
                // A result whose av room id differs from the current model's is ignored. For
                // example, with current room "A" and result room "B" it returns before touching
                // any state.
                if (mLiveModel != null && roomLiveDataWrap.getLiveModel() != null && !TextUtils.equals(mLiveModel.getAvRoomId(), roomLiveDataWrap.getLiveModel().getAvRoomId())) {
                    return;
                }
                mEntenModel = roomLiveDataWrap.getEntenModel();

                isHostFamily = mEntenModel.isMy_agent();

                // The manager flag is written into the shared login info, so it is global to the
                // user rather than held by this fragment.
                UserInfoManager.INSTANCE.getLoginInfo().setIsmanager(mEntenModel.isIsmanager());


                // This unbraced if guards only the blacklist check below it.
                if (mFragmentListener != null)

                    if (mEntenModel.isBlacklist()) {
                        mFragmentListener.isOnBlckList();
                    }

                mTopView.initData(false, roomLiveDataWrap.getLiveModel(), roomLiveDataWrap.getEntenModel());

                // signCoinNum is filled elsewhere; a non-empty value shows the sign-in success
                // popup once the room data is in.
                if (!TextUtils.isEmpty(signCoinNum)){
                    /** 签到成功弹窗*/
                    signview.signSucc(signCoinNum);
                }

                if (mEntenModel.isFirstRecharge()) {
                    ivFirstCharge.setVisibility(View.VISIBLE);
                } else {
                    ivFirstCharge.setVisibility(View.GONE);
                }

                // 重新设置是否vip
                UserInfoManager.INSTANCE.getUserInfo().setIsnewviplabel(mEntenModel.isIsnewviplabel());
                // The enter message is sent only after the room data and VIP label have been
                // applied.
                sendEnterIm();
            }


        });

        // Maps the server auth status to an action code: "1"→0 opens the link-mic dialog, "2"→1
        // shows an in-progress toast, "0"→2 asks for identity verification, "-1"→-1 does nothing.
        // An unrecognised status keeps -1 and is ignored.
        viewModel.getAuthInfoLiveData().observe(this, responseBase -> {
            if (responseBase != null && !TextUtils.isEmpty(responseBase.getAuthstatus())) {
                int str = -1;
                switch (responseBase.getAuthstatus()) {
                    case "-1": {
                        str = -1;
                        break;
                    }
                    case "0": {
                        str = 2;
                        break;
                    }
                    case "1": {
                        str = 0;
                        break;
                    }
                    case "2": {
                        str = 1;
                        break;
                    }
                }

                switch (str) {
                    case 0:
                        // The permission request is fired but not awaited, so the dialog opens
                        // while the system prompt may still be showing.
                        permissionCheck();
                        UserInfoManager.INSTANCE.getLoginInfo().setAuth(true);
                        // The dialog is created once and reused; the isAdded check keeps a second
                        // status result from showing it twice.
                        if (linkMicFragmentDialog == null) {
                            linkMicFragmentDialog = new LinkMicFragmentDialog();
                        }
                        if (!linkMicFragmentDialog.isAdded()) {
                            linkMicFragmentDialog.show(getChildFragmentManager(), "linkMicDialog");
                            linkMicFragmentDialog.setOnStartLinkMicListener(this);
                        }
                        break;
                    case 1:
                        ToastUtils.show(getActivity(), "实名认证中,请稍后~");
                        break;
                    case 2:
                        gotoAuth();
                        break;

                }
            }
        });

        // The push URL is needed to publish the viewer's stream during link-mic; it arrives after
        // startLinkMic asks for it.
        viewModel.getPushUrlLiveData().observe(this, sMRoomLivedataWrap -> {
            if (sMRoomLivedataWrap != null) {
                if (mFragmentListener != null) {
                    mFragmentListener.getLinkMicPushRrl(sMRoomLivedataWrap.pushUrl);
                }
            }
        });

        // The success toast is shown whatever the response holds, including null.
        viewModel.getReportLiveData().observe(this, responseBase -> {
            ToastUtils.show(getActivity(), "举报成功");


        });

        // Fired by enterh5after in onResume; on code "200" it refreshes the stored VIP label and
        // level and the first-charge icon after returning from a web page.
        viewModel.getAfterH5LiveData().observe(this, viperLiveDataWrap -> {

            if (viperLiveDataWrap != null) {
                if ("200".equals(viperLiveDataWrap.code)) {


                    UserInfoManager.INSTANCE.getUserInfo().setIsnewviplabel(viperLiveDataWrap.data.getIsnewviplabel());
                    UserInfoManager.INSTANCE.getUserInfo().setVip_level(viperLiveDataWrap.data.getVip_level());

                    if (viperLiveDataWrap.data.getFirstRecharge()) {
                        ivFirstCharge.setVisibility(View.VISIBLE);
                    } else {
                        ivFirstCharge.setVisibility(View.GONE);
                    }


                }
            }

        });


    }


    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        DebugLogs.log("MAY_LOG------->ViewerLiveFragment--->initData");
    }

    @Override
    protected void initView(View rootView) {
        // Views are bound before super.initView and before enterRoom, which writes into
        // mChatLineView.
        mTopView = rootView.findViewById(R.id.mTopView);
        mBottomView = rootView.findViewById(R.id.mBottomView);
        mChatLineView = rootView.findViewById(R.id.mChatLineView);
        mgiftInfoChatLineView = rootView.findViewById(R.id.mgiftInfoChatLineView);
        danmuAnimView = rootView.findViewById(R.id.danmuAnimView);
        giftAnimView = rootView.findViewById(R.id.giftAnimView);
        signview = rootView.findViewById(R.id.signview);
        ivFirstCharge = rootView.findViewById(R.id.ivFirstCharge);
        ivFirstCharge.setOnClickListener(this);


        micModels = new ArrayList<>();

        // The top view follows this fragment's lifecycle.
        getLifecycle().addObserver(mTopView);
        mBottomView.initData(false);
        // Entering here covers the case where the model was set before the view existed; setData
        // covers the other order.
        enterRoom();


        super.initView(rootView);
        DebugLogs.log("MAY_LOG------->ViewerLiveFragment--->initView");
    }

    @Override
    protected void setViewData(Bundle bundle) {
        super.setViewData(bundle);
        DebugLogs.log("MAY_LOG------->ViewerLiveFragment--->setViewData");
    }

    @Override
    protected void enterRoom() {
        if (mLiveModel != null) {
            viewModel.getEnterRoom(mLiveModel, mFragmentListener);
            viewModel.getBanner(mLiveModel.getHost().getUid());
            ImEngine.getInstance().setRoomMsgListener(mLiveModel.getChatRoomId(), this);
            for (int i = 0; i < App.listAnnounce.size(); i++) {
                String line = App.listAnnounce.get(i);
                mChatLineView.buildMsgModle(10, line, isNoSpeek);
            }

            super.enterRoom();
        } else {
            ToastUtil.show(getContext(), "获取主播信息异常");
        }
    }


    @Override
    public void onGroupDelete(String s, String name) {

        super.onGroupDelete(s, name);
        String avRoomId = String.valueOf(TCUtils.delImPrefix(s));
        if (mLiveModel != null)

            if (mLiveModel.getAvRoomId().equals(avRoomId)) {

                EndLiveDialog(avRoomId);

            }


    }

    private void EndLiveDialog(String avRoomId) {

        // isShowEndLive keeps repeated deletions from stacking dialogs; it is reset on cancel or
        // on confirm for the same room.
        if (!isShowEndLive) {

            isShowEndLive = true;

            endLiveDialog = new CommDialog();
            endLiveDialog.CommDialog(getActivity(), getString(R.string.dialog_endLive_tips), getString(R.string.dialog_endlive), true, R.color.color_ff7800, getString(R.string.dialog_btn_confirm),
                    "", new CommDialog.Callback() {
                        @Override
                        public void onOK() {


                            // The room id is checked again on confirm, so a room switched while
                            // the dialog was open is not closed.
                            if (mLiveModel != null && mLiveModel.getAvRoomId().equals(avRoomId)) {

                                isShowEndLive = false;

                                baseRoomInterface.closeRoom(true);


                            } else {

                                endLiveDialog.cancelDialog();

                            }

                        }

                        @Override
                        public void onCancel() {
                            isShowEndLive = false;
                        }

                    });
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.enterh5after();
        dialogDisMiss();
    }

    private void dialogDisMiss() {

        if (choosePayDialog != null && choosePayDialog.isAdded()) {
            choosePayDialog.dismiss();
        }

    }

    @Override
    public void kickMySelf() {
        super.kickMySelf();
        ToastUtils.show(getContext(), getString(R.string.toast_kick_tips));
        baseRoomInterface.closeRoom(true);
    }

    @Override
    protected void clickViewerLinkMic() {
        super.clickViewerLinkMic();

        if (mLiveModel.getHost() != null && UserInfoManager.INSTANCE.getUserInfo() != null) {
            viewModel.getAuthInfo();
        }
    }

    @Override
    protected void viewerReportAnchor() {

        super.viewerReportAnchor();
        new DialogchangHeadImage<String>().showMenuDialog(getActivity(), new AdapterItemCallBack() {
            @Override
            public void onItemClick(String data) {
                ((LiveRoomViewModel) viewModel).getReport(mLiveModel.getHost().getUid(), data);


            }
        }, App.listReport);
    }


    /**
     * Offers a VIP upgrade with the given message; confirming calls jumpToBuyVip.
     */
    private void gotoVip(String msg) {

        CommDialog commDialog = new CommDialog();

        commDialog.CommDialog(getActivity(), "提示", msg, false,
                R.color.color_ff7800, "点击前往升级", "取消",
                new CommDialog.Callback() {

                    @Override
                    public void onOK() {

                        jumpToBuyVip();


                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Shown when the auth status is "0"; confirming starts the identity verification screen.
     */
    private void gotoAuth() {


        AuthDialog commDialog = new AuthDialog();

        commDialog.showDialog(getActivity(), "", "连麦前需要实名认证", false,
                R.color.color_ff7800, "去认证", "稍后", new AuthDialog.Callback() {

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), IdentityAuthFragment.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }


    @Override
    public void startLinkMic() {

        getImGroupInfo(mLiveModel.getChatRoomId());
        viewModel.getSmPushUrl(mLiveModel.getHost().getUid());

    }


    /**
     * Asks the IM engine for the prefixed group's info, reads its "linkmiclist" field as a JSON
     * string, parses it into LinkMicModel entries and appends them to micModels. Entries are never
     * cleared here, so a second call adds the list again.
     */
    private void getImGroupInfo(String groupId) {

        List<String> ids = new ArrayList<>();
        ids.add(TCUtils.addImPrefix(groupId));

        ImEngine.getInstance().getGroupInfo(ids, new GetGropInfoCallback() {
            @Override
            public void getGrioInfo(String str) {

                HashMap<String, Object> jsonDate = JsonUtil.getInstance().fromJsonMap(str);


                String linkmicstr = (String) jsonDate.get("linkmiclist");


                List<LinkMicModel> list = JsonUtil.getInstance().fromJsonList(linkmicstr);

                micModels.addAll(list);
            }
        });

    }

    /**
     * Safe to call before the dialog was ever created; nothing happens then.
     */
    public void setLinkMicFragmentDialogDismiss() {
        if (linkMicFragmentDialog != null) {
            linkMicFragmentDialog.dismiss();
        }
    }


    public void setFragmentListener(OnViewerFragmentListener mFragmentListener) {
        this.mFragmentListener = mFragmentListener;
    }


    /**
     * Instrumentation enter and exit bracket the handling. The first-charge dialog is created
     * once, shown only when not already added, and its buy action opens the pay dialog.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        if (v.getId() == R.id.ivFirstCharge) {
            if (firstChargeDialog == null) {
                firstChargeDialog = new FirstChargeDialog();
            }
            if (!firstChargeDialog.isAdded()) {
                firstChargeDialog.show(getChildFragmentManager(), "firstChargeDialog");
                firstChargeDialog.setOnClickBuyListener(() -> {

                    showPayDialog();

                });
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * The anchor id is set before showing so payment targets the current host; the first-charge
     * dialog is closed once the pay dialog is up.
     */
    private void showPayDialog() {

        if (choosePayDialog == null) {
            choosePayDialog = new ChoosePayDialog();
        }
        if (!choosePayDialog.isAdded()) {
            choosePayDialog.setAnchorId(mLiveModel.getHost().getUid());
            choosePayDialog.show(getChildFragmentManager(), "choosePay");
            firstChargeDialog.dismiss();
        }
    }

}
