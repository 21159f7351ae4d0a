/*
 * Shows the signed-in user's profile page: avatar, nickname, ID, follow and fan counts,
 * authentication status and a set of entry rows. onCreateView binds the views, registers this
 * fragment as the click listener for each row and starts loadUserInfo; onResume fetches again
 * while App.isShowme is set. The HTTP callback parses the response, stores the model in
 * UserInfoManager and posts it as message 261 to fragmentHandler, where doHandler fills the views
 * and sets isAuthenticated and authName. onClick later reads those two fields to gate live
 * management and the authentication row. Most rows open either a host activity chosen by a
 * FRAGMENTNAME extra or WebActivity with a URL taken from AppConfig.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.effects.view.RoundImageView;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.bean.user.UserInfoModel;
import com.galmeto.base.env.EnvironmentConfig;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.customerservicemodule.CustomerserviceManager;
import com.sobot.chat.api.model.Information;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示我的-主页
 */
public class MeFragment extends BaseLazyFragment {
    ImageView headImage;
    ImageView authenticationIcon;
    TextView nicknameText;
    TextView followLabel;
    TextView followCountText;
    LinearLayout followButton;
    TextView fansLabel;
    TextView fansCountText;
    LinearLayout fansButton;
    TextView userIdText;
    TextView statusText;
    LinearLayout orderVipLayout;
    LinearLayout rechargeLayout;
    LinearLayout rewardLayout;
    LinearLayout authenticationLayout;
    LinearLayout userLevelLayout;
    LinearLayout settingLayout;
    LinearLayout profitLayout;
    LinearLayout inviteFriendLayout;
    LinearLayout liveManageLayout;
    LinearLayout customerLayout;
    LinearLayout followOrFansLayout;
    LinearLayout anchorLevelLayout;
    private boolean isAuthenticated = false;//是否已认证或认证中
    private String authName = "";//认证信息
    public NBSTraceUnit _nbs_trace;
    /**
     * Last model received in doHandler; it stays null until the first successful fetch arrives,
     * and onClick ignores the follow/fans row while it is null.
     */
    private UserInfoModel userInfo;

    private RoundImageView verifyingImage;//认证中图片
    private TextView verifyingText;//认证中文字
    private int avatarStatus;//头像状态，0为正常

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The NBS begin and end calls bracket view creation for the instrumentation, so new setup
        // belongs between them.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.MeFragment",container);
        View view =  inflater.inflate(R.layout.fragment_mine, container, false);
        userLevelLayout = view.findViewById(R.id.llUserLevel);
        liveManageLayout = view.findViewById(R.id.llLiveManage);
        settingLayout = view.findViewById(R.id.llSetting);
        profitLayout = view.findViewById(R.id.llProfit);
        inviteFriendLayout = view.findViewById(R.id.llInviteFriend);
        authenticationLayout = view.findViewById(R.id.llAuthentication);
        orderVipLayout = view.findViewById(R.id.llOrderVip);
        rechargeLayout = view.findViewById(R.id.llRecharge);
        rewardLayout = view.findViewById(R.id.llMyReward);
        customerLayout = view.findViewById(R.id.llCustomer);
        anchorLevelLayout = view.findViewById(R.id.llAnchorLevel);
        headImage = view.findViewById(R.id.headImg);
        nicknameText = view.findViewById(com.luobo.video.R.id.nickname);
        userIdText = view.findViewById(R.id.tv_user_id);
        followLabel = view.findViewById(R.id.strFollow);
        statusText = view.findViewById(R.id.tvStatus);
        followCountText = view.findViewById(R.id.strFollow_size);
        followButton = view.findViewById(R.id.btnFollow);
        fansLabel = view.findViewById(R.id.strFans);
        fansCountText = view.findViewById(R.id.strFans_size);
        fansButton = view.findViewById(R.id.btnFans);
        followOrFansLayout = view.findViewById(R.id.llFollowOrFans);
        authenticationIcon = view.findViewById(R.id.ivAuthentication);
        verifyingImage = view.findViewById(R.id.verifyingImg);
        verifyingText = view.findViewById(R.id.tvVerifying);
        // Listeners are attached before the fetch starts, so the rows respond before any user data
        // arrives; the fetched values are applied later through doHandler.
        bindClickListeners();
        loadUserInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.MeFragment");
        return view;
    }

    /**
     * 绑定Click事件
     */
    private void bindClickListeners() {
        // Each view registered here needs a matching case in onClick; the follow and fans buttons
        // are not registered themselves, only the surrounding followOrFansLayout.
        settingLayout.setOnClickListener(this);
        userLevelLayout.setOnClickListener(this);
        liveManageLayout.setOnClickListener(this);
        profitLayout.setOnClickListener(this);
        inviteFriendLayout.setOnClickListener(this);
        orderVipLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        authenticationLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        followOrFansLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        anchorLevelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every exit from onClick must call onClickEventExit to balance this enter call, which is
        // why the early returns below call it before returning.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Shared by the web-page rows: each fills url and title and passes the model serialized
        // under the msgBanner key to WebActivity.
        WebTransportModel openBody;
        switch (v.getId()) {
            case R.id.llUserLevel:
                // The level page goes to the transparent host activity; settings, live management
                // and profile edit use FragmentMgrActivity, each chosen by the FRAGMENTNAME extra.
                Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                intent.putExtra("FRAGMENTNAME","MyLevelFragment");
                startActivity(intent);
                break;
            case R.id.llSetting:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME","SettingFragment");
                startActivity(intent);
                break;
            case R.id.llLiveManage:
                //直播管理
                if(getActivity() == null){
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // isAuthenticated is true for authstatus 1 and 2, so users under review may also
                // open live management; it stays false until doHandler has run.
                if(isAuthenticated){
                    intent = new Intent(getActivity(), FragmentMgrActivity.class);
                    intent.putExtra("FRAGMENTNAME","LiveRoomManagerFragment");
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(getActivity(),"你还不是主播~");
                }
                break;
            case R.id.llProfit:
                // 收益
                openBody = new WebTransportModel();
                openBody.url = AppConfig.profitUrl;
                openBody.title = "收益";
                // AppConfig.profitUrl must be non-null; an empty value makes the tap do nothing.
                // The recharge, reward, invite, VIP and anchor-level rows follow the same rule.
                if(!openBody.url.isEmpty()){
                    intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", openBody); //传递参数
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llRecharge:
                openBody = new WebTransportModel();
                openBody.url = AppConfig.rechargeUrl;
                openBody.title = "充值";
                if(!openBody.url.isEmpty()){
                    intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", openBody); //传递参数
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llMyReward:
                openBody = new WebTransportModel();
                openBody.url = AppConfig.myRewardUrl;
                openBody.title = "我的奖励";
                if(!openBody.url.isEmpty()){
                    intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", openBody); //传递参数
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llInviteFriend:
                //邀请好友
                openBody = new WebTransportModel();
                openBody.url = AppConfig.inviteFriendUrl;
                openBody.title = "邀请好友";
                if(!openBody.url.isEmpty()){
                    intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", openBody); //传递参数
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llAuthentication:
                // Before authentication the identity screen is started with request code 1;
                // otherwise the toast shows authName, the text received with the user info.
                if(!isAuthenticated){
                    startActivityForResult(new Intent(getActivity(),IdentityAuthFragment.class),1);//跳转身份认证界面
                } else {
                    ToastUtils.showToast(getActivity(), authName);
                }

                break;
            case R.id.llOrderVip:
                //贵族
                openBody = new WebTransportModel();
                openBody.url = AppConfig.orderVipUrl;
                openBody.title = "贵族";
                if(!openBody.url.isEmpty()){
                    intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", openBody); //传递参数
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llCustomer:
                //跳往客服界面
                Information information = new Information();
                information.setAppkey(EnvironmentConfig.ZC_APPKEY);
                information.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
                //用户姓名
                information.setUname(UserInfoManager.INSTANCE.getUserName());
                // The real-name field is filled with the same user ID string as uid.
                information.setRealname(UserInfoManager.INSTANCE.getUserIdtoString());
                //用户头像
                information.setFace(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
                //用户备注
                information.setRemark("");
                information.setVisitUrl("官方客服");
                //分流要求确认所连接的客服
                information.setSkillSetId(EnvironmentConfig.ZC_GROUPID);
                //自定义字段集合
                Map<String, String> map = new HashMap<>();
                map.put("customField5", UserInfoManager.INSTANCE.getUserIdtoString());
                map.put("customField6", Utility.getDeviceBrand() + Utility.getDeviceModel());
                map.put("customField7", "平台 "+AppConfig.platform+"渠道 "+AppConfig.channel);
                map.put("customField8", "官方客服");
                map.put("customField9", String.valueOf(8));
                information.setCustomerFields(map);
                CustomerserviceManager.getInstance().startChatWithInformation(getContext(), information);
                break;
            case R.id.llFollowOrFans:
                // userInfo is null until the first fetch succeeds; a tap before then is dropped,
                // keeping the instrumentation exit call.
                if(userInfo == null){
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                // The uid is passed as a string under the userinfo key, for example uid 1024
                // becomes "1024".
                bundle.putString("userinfo", String.valueOf(userInfo.getUid()));//传递参数
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case R.id.llAnchorLevel:
                //主播星级
                openBody = new WebTransportModel();
                openBody.url = AppConfig.anchorLevelUrl;
                openBody.title = "主播星级";
                if(!openBody.url.isEmpty()){
                    Intent  intent0 = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle0 = new Bundle();
                    bundle0.putSerializable("msgBanner", openBody); //传递参数
                    intent0.putExtras(bundle0);
                    getActivity().startActivity(intent0);
                }
                break;
            // Tapping the avatar opens profile editing.
            case R.id.headImg:
                intent = new Intent(getActivity(), FragmentMgrActivity.class);
                intent.putExtra("FRAGMENTNAME","EditInfoFragment");
                startActivity(intent);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message message) {
        super.doHandler(message);
        // 261 is the code loadUserInfo posts with the parsed UserInfoModel as obj; any other code
        // is left to the base class.
        if(message.what == 261){
            // A NullPointerException anywhere below is printed and the remaining updates are
            // skipped, while the updates made before it stay applied.
            try {
                userInfo = (UserInfoModel) message.obj;
                avatarStatus = userInfo.getAvatarstatus();
                // Any non-zero avatar status shows both the verifying image and the verifying
                // text.
                if (avatarStatus == 0) {
                    verifyingImage.setVisibility(View.GONE);
                    verifyingText.setVisibility(View.GONE);
                } else {
                    verifyingImage.setVisibility(View.VISIBLE);
                    verifyingText.setVisibility(View.VISIBLE);
                }
                if(userInfo.is_excellent()){ // 判断是否为优质主播
                    anchorLevelLayout.setVisibility(View.VISIBLE);
                } else {
                    anchorLevelLayout.setVisibility(View.GONE);
                }
                GlideHelper.loadAvatar(headImage,userInfo.getAvatar());
                // For example, uid 1024 is shown as "ID : 1024".
                userIdText.setText(String.format("ID : %s", String.valueOf(userInfo.getUid())));
                nicknameText.setText(userInfo.getNickname());
                followCountText.setText(userInfo.getConcern());
                fansCountText.setText(userInfo.getFans());
                // Kept for the toast onClick shows when the authentication row is tapped by an
                // authenticated user.
                authName = userInfo.getAuthName();
                // Case 0 leaves statusText as it was, and an unknown status changes neither the
                // flag nor the row, so the values from the previous message remain.
                switch (userInfo.getAuthstatus()){
                    case 0:
                        // 未认证
                        authenticationLayout.setEnabled(true);
                        isAuthenticated = false;
                        break;
                    case 1:
                        // 已认证
                        isAuthenticated = true;
                        authenticationLayout.setEnabled(false);
                        statusText.setText("已认证");
                        break;
                    case 2:
                        // 认证中
                        authenticationLayout.setEnabled(false);
                        isAuthenticated = true;
                        statusText.setText("认证中");
                        break;
                    default:break;

                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.MeFragment");
        super.onResume();
        // Fetches again on every resume only while App.isShowme is true; with the fetch in
        // onCreateView, a resume right after creation fetches twice.
        if(App.isShowme) {
            loadUserInfo();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.MeFragment");
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending user-info messages are removed once the view is gone, since doHandler writes
        // into the view fields.
        fragmentHandler.removeMessages(261);
    }

    /**
     * Requests the current user's info with the stored ID and token. On a successful code the
     * model is saved to UserInfoManager first and then posted as message 261; a null parse or an
     * unsuccessful code changes nothing on screen.
     */
    private void loadUserInfo() {
        HttpAction.getInstance().getUserInfo(AppConfig.userInfoUrl, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.log("response:" + response);
                // The generic TypeToken makes data deserialize as a UserInfoModel, which is what
                // allows the casts below and in doHandler.
                CommonParseModel commonParseModel = JsonUtil.getInstance().fromJson(response, new TypeToken<CommonParseModel<UserInfoModel>>() {}.getType());
                if (commonParseModel != null && HttpFunction.isSuccess(commonParseModel.code)) {
                    UserInfoManager.INSTANCE.updateUserInfo((UserInfoModel) commonParseModel.data);
                    if (fragmentHandler != null) {
                        fragmentHandler.obtainMessage(261, commonParseModel.data).sendToTarget();
                    }
                }
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class work falls inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.MeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.MeFragment");
    }
}
