/*
 * Shows a centred dialog for one state of a partner-live invitation. setStatusType chooses which
 * of four panels is visible and supplies the anchor id and nickname, and it must run before init
 * reads them. Agree asks the view model to invite the anchor. When the view model's partner data
 * then reports code "200", the dialog switches to the accepted panel and sends IM request 200002.
 * Refuse sends IM request 200003 and closes on success, and exchange opens a web page. Toast text
 * comes from the view model's toast data.
 */
package com.calrovel.live.room.dialog;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.quararen.frame.mvvm.ViewModelFactory;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.galmeto.base.dialog.lifecycledialog.BaseDialogFragment;
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum;
import com.galmeto.base.env.WebUrlConfig;
import com.galmeto.imengine.ImEngine;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * 合作直播提示弹窗（邀请、同意、拒绝等）
 * mType: 当前状态
 */
public class PartnerStatusTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    private int mType;
    private String mNickName;
    private String mAnchorId;

    private RelativeLayout rlAcceptInvited;
    private RelativeLayout rlAcceptInvite;
    private RelativeLayout rlInviteFail;
    private RelativeLayout rlInviteSuccess;

    private ImageButton btnAgreeInvite;
    private ImageButton btnRefuseInvite;
    private ImageButton btnExchange;

    private TextView tvTittle3;
    private TextView tvTittle4;

    private LiveRoomViewModel liveRoomViewModel;


    @Override
    public void onStart() {
        super.onStart();
        applyGravityStyle(GravityEnum.Center);
    }

    @Override
    public void createViewModelAndObserveLiveData() {
        super.createViewModelAndObserveLiveData();
        // The factory gets the application and this dialog's arguments, and the view model is
        // scoped to this dialog.
        liveRoomViewModel = ViewModelProviders.of(this, new ViewModelFactory(App.getInstance(), getArguments())).get(LiveRoomViewModel.class);
        // Observed with this dialog as lifecycle owner, so the observer lives only as long as
        // this dialog.
        liveRoomViewModel.getPartnerLiveData().observe(this, new Observer<CommonParseModel<Object>>() {
            @Override
            public void onChanged(CommonParseModel<Object> commonParseModel) {
                if (commonParseModel != null) {
                    // Only the code "200" changes anything; null results and other codes leave the
                    // panels as they are.
                    if ("200".equals(commonParseModel.code)) {
                        rlAcceptInvite.setVisibility(View.GONE);
                        rlAcceptInvited.setVisibility(View.VISIBLE);
                        // The outcome of the IM request is ignored because both callbacks are
                        // empty.
                        ImEngine.getInstance().sendInviteRequest(200002, mAnchorId, "", new TIMValueCallBack() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(Object o) {

                            }
                        });
                    }
                }

            }
        });

        // Values posted to this live data are cast to String, so they must be Strings.
        liveRoomViewModel.getShowToastLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                showToast((String) o);
            }

            private void showToast(String string) {
                ToastUtil.show(App.getInstance(), string);
            }
        });


    }

    @Override
    public void init() {
        rlAcceptInvited = getView().findViewById(R.id.rlAcceptInvited);
        rlAcceptInvite = getView().findViewById(R.id.rlAcceptInvite);
        rlInviteFail = getView().findViewById(R.id.rlInviteFail);
        rlInviteSuccess = getView().findViewById(R.id.rlInviteSuccess);
        btnAgreeInvite = getView().findViewById(R.id.btnAgreeInvite);
        btnRefuseInvite = getView().findViewById(R.id.btnRefuseInvite);
        btnExchange = getView().findViewById(R.id.btnExchange);
        tvTittle3 = getView().findViewById(R.id.tvTittle3);
        tvTittle4 = getView().findViewById(R.id.tvTittle4);

        // Every panel is hidden first, so at most one shows. A type outside 1 to 4 leaves all four
        // hidden.
        rlAcceptInvited.setVisibility(View.GONE);
        rlAcceptInvite.setVisibility(View.GONE);
        rlInviteFail.setVisibility(View.GONE);
        rlInviteSuccess.setVisibility(View.GONE);


        btnRefuseInvite.setOnClickListener(this);
        btnAgreeInvite.setOnClickListener(this);
        btnExchange.setOnClickListener(this);

        // Type 1 shows the accept-invite panel, 2 the invited panel, 3 success and 4 failure.
        if (mType == 1) {
            rlAcceptInvite.setVisibility(View.VISIBLE);
        } else if (mType == 2) {
            rlAcceptInvited.setVisibility(View.VISIBLE);
        } else if (mType == 3) {
            rlInviteSuccess.setVisibility(View.VISIBLE);
        } else if (mType == 4) {
            rlInviteFail.setVisibility(View.VISIBLE);
        }

        // The same nickname fills the titles of both the success and the failure panels.
        tvTittle3.setText(mNickName);

        tvTittle4.setText(mNickName);
    }

    /**
     * Only stores the values; they reach the views only if this runs before init.
     */
    public void setStatusType(int type, String anchorId, String nickName) {
        mType = type;
        mAnchorId = anchorId;
        mNickName = nickName;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnAgreeInvite) {
            // The panel does not change here; it switches when the partner live data observer sees
            // code "200".
            liveRoomViewModel.inviteUser(mAnchorId);
        } else if (id == R.id.btnRefuseInvite) {

            // The dialog closes only when the IM request succeeds; on error it stays open.
            ImEngine.getInstance().sendInviteRequest(200003, mAnchorId, "", new TIMValueCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(Object o) {
                    dismiss();
                }
            });

        } else if (id == R.id.btnExchange) {
            //跳转兑换页面
            WebTransportModel model = new WebTransportModel();
            model.url = WebUrlConfig.INSTANCE.getChangeCoin();
            model.title = getString(R.string.title_linkUs);
            // An empty exchange URL skips the web page, but the dialog is still dismissed below.
            if (!model.url.isEmpty()) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("msgBanner", model);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.dialog_fragment_partner_status;
    }
}
