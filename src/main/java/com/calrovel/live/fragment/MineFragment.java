/*
 * Builds the user's profile page. On each resume it requests the profile from the server, stores
 * it in UserInfoManager and posts message 261 to the fragment handler. doHandler then fills the
 * header views from the cached user and rebuilds the service grid. updateMenu chooses the grid
 * entries from the cached user's auth status and also stores the userInfo field, authStatus and
 * isAuthenticated, which onItemClick and onClick read later. onItemClick dispatches on each
 * entry's label text, so the labels added in updateMenu must match its case strings exactly.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.calrovel.live.adapter.MineServiceAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.redpacket.MineMune;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends BaseLazyFragment implements BaseQuickAdapter.OnItemClickListener {

    TextView nicknameView;
    TextView userIdView;
    TextView concernCountView;
    TextView fansCountView;
    TextView authCheckView;
    TextView gradeView;
    TextView incomeView;
    TextView rechargeView;
    TextView nobleView;
    ImageView authCheckIcon;
    ImageView sexIcon, headImage;
    RecyclerView recyclerView;
    ConstraintLayout fansLayout;

    /**
     * Copied from the cached user by updateMenu. The values 0, 1 and 2 each pick a menu, and only
     * 1 lets the live room management entry open.
     */
    private int authStatus;
    /**
     * Set true for status 1 and 2 and false for 0; any other status leaves the previous value.
     * When true, both auth entries show authName as a toast instead of opening the auth screen.
     */
    private boolean isAuthenticated = false;//是否审核通过
    /**
     * Filled from the cached user in doHandler. It stays empty until the first profile response is
     * handled, so an earlier tap on an auth entry shows a toast with empty text.
     */
    private String authName = "";
    private int avatarStatus; // 头像上传状态 0为未上传 1为已上传
    /**
     * Last user read by updateMenu. It is null while no user is cached, and in that case taps on
     * the fans area are ignored.
     */
    private UserInfoModel userInfo;

    private MineServiceAdapter serviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tracing begin and end calls bracket the inflate, so the recorded view-creation span
        // includes initView.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.MineFragment", container);
        View view = inflater.inflate(R.layout.fragment_mine_new,container,false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.MineFragment");
        return view;

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.MineFragment");
        super.onResume();
        // Refetches the profile on every resume, so the header and menu show changes made in pages
        // opened from here once the user comes back.
        requestUserInfo();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.MineFragment");

    }

    public void initView(View rootView) {


        nicknameView = (TextView) rootView.findViewById(R.id.tvNickname);
        userIdView = (TextView) rootView.findViewById(R.id.tvUserid);
        concernCountView = (TextView) rootView.findViewById(R.id.tvContNum);
        fansCountView = (TextView) rootView.findViewById(R.id.tvFansNum);
        authCheckView = (TextView) rootView.findViewById(R.id.tvcheck);
        gradeView = (TextView) rootView.findViewById(R.id.tvGrade);
        nobleView = (TextView) rootView.findViewById(R.id.tvNoble);
        incomeView = (TextView) rootView.findViewById(R.id.tvIncome);
        rechargeView = (TextView) rootView.findViewById(R.id.tvRecharge);
        authCheckIcon = (ImageView) rootView.findViewById(R.id.ivCheck);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        sexIcon = (ImageView) rootView.findViewById(R.id.ivSex);
        headImage = (ImageView) rootView.findViewById(R.id.ivHeardimg);
        fansLayout = rootView.findViewById(R.id.conFans);
        // Header taps go to the onClick override below; taps on grid items go to onItemClick
        // instead.
        headImage.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        nobleView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        rechargeView.setOnClickListener(this);

        //设置item，使用GridLayoutManager设置3列

        serviceAdapter = new MineServiceAdapter();
        // Load-more is off because updateMenu always replaces the whole list at once.
        serviceAdapter.setEnableLoadMore(false);
        // Three columns, so the six-entry menus fill two rows. The seven-entry menu for status 1
        // fills three rows, with one item in the last row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(serviceAdapter);

        // Builds the grid from any user already cached, before the network response arrives; with
        // no cached user the grid stays empty until doHandler runs.
        updateMenu();


        serviceAdapter.setOnItemClickListener(this);

    }

    /**
     * 更新menu状态
     */
    private void updateMenu(){

        // A new list is built on each call and handed to setNewData, which replaces the old
        // entries rather than appending to them.
        List<MineMune> mineMuneList = new ArrayList<>();
        {
            userInfo = UserInfoManager.INSTANCE.getUserInfo();
            // Returning here skips setNewData, so the adapter keeps its previous entries and
            // authStatus and isAuthenticated keep their old values.
            if(userInfo == null){
                return;
            }

            authStatus = userInfo.getAuthstatus();
            // A status outside 0 to 2 matches no case, so an empty list is set and the grid is
            // cleared.
            switch (authStatus) {
                case 0:
                    isAuthenticated = false;
                    mineMuneList.add(new MineMune("主播认证", R.drawable.mine_icon_approve));
                    mineMuneList.add(new MineMune("收益", R.drawable.mine_icon_recharge));
                    mineMuneList.add(new MineMune("直播间管理", R.drawable.mine_icon_studio));
                    mineMuneList.add(new MineMune("邀请好友", R.drawable.mine_icon_makefriends));
                    mineMuneList.add(new MineMune("客服", R.drawable.mine_icon_kefu));
                    mineMuneList.add(new MineMune("设置", R.drawable.mine_icon_setting));
                    break;
                case 1:
                    isAuthenticated = true;
                    mineMuneList.add(new MineMune("实名认证", R.drawable.mine_icon_verified));
                    mineMuneList.add(new MineMune("主播等级", R.drawable.mine_icon_grade1));
                    mineMuneList.add(new MineMune("直播间管理", R.drawable.mine_icon_studio));
                    mineMuneList.add(new MineMune("邀请好友", R.drawable.mine_icon_makefriends));
                    mineMuneList.add(new MineMune("收益", R.drawable.mine_icon_recharge));
                    mineMuneList.add(new MineMune("客服", R.drawable.mine_icon_kefu));
                    mineMuneList.add(new MineMune("设置", R.drawable.mine_icon_setting));
                    break;
                // Status 2 uses the in-review icon and also counts as authenticated, so its auth
                // entry only shows a toast. Live room management still refuses it because
                // authStatus is not 1.
                case 2:
                    isAuthenticated = true;
                    mineMuneList.add(new MineMune("主播认证", R.drawable.mine_icon_approveing));
                    mineMuneList.add(new MineMune("收益", R.drawable.mine_icon_recharge));
                    mineMuneList.add(new MineMune("直播间管理", R.drawable.mine_icon_studio));
                    mineMuneList.add(new MineMune("邀请好友", R.drawable.mine_icon_makefriends));
                    mineMuneList.add(new MineMune("客服", R.drawable.mine_icon_kefu));
                    mineMuneList.add(new MineMune("设置", R.drawable.mine_icon_setting));
                    break;
            }
        }

        serviceAdapter.setNewData(mineMuneList);

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Dispatch is by label rather than by position because the entries and their order differ
        // by status. For example, position 1 is income for status 0 but anchor level for status 1.
        String text = serviceAdapter.getData().get(position).text;
        switch (text){
            case "设置":
            {

                Intent activity = new Intent(getActivity(), FragmentMgrActivity.class);
                activity.putExtra("FRAGMENTNAME", "SettingFragment");
                startActivity(activity);
            }
                break;
            case "客服":
            {
                // Fills the customer service chat session with the current user's id, name and
                // avatar, adds device and platform/channel details as custom fields, then opens
                // the chat.
                Information info = new Information();
                info.setAppkey(EnvironmentConfig.ZC_APPKEY);
                info.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
                info.setUname(UserInfoManager.INSTANCE.getUserName());
                info.setRealname(UserInfoManager.INSTANCE.getUserIdtoString());
                info.setFace(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
                info.setRemark("");
                info.setVisitUrl("官方客服");
                info.setSkillSetId(EnvironmentConfig.ZC_GROUPID);
                Map cusField = new HashMap<>();
                cusField.put("customField5",UserInfoManager.INSTANCE.getUserIdtoString()); //用户uid
                cusField.put("customField6", Utility.getDeviceBrand()+Utility.getDeviceModel());
                cusField.put("customField7","平台 "+AppConfig.platform+"渠道 "+AppConfig.channel); //信息
                cusField.put("customField8","官方客服");
                cusField.put("customField9",String.valueOf(8));
                info.setCustomerFields(cusField);
                CustomerserviceManager.getInstance().startChatWithInformation(getContext(),info);
            }
                break;
            case "邀请好友": {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.inviteFriendsUrl;
                webModel.title = "邀请好友";
                // An empty URL in AppConfig makes the tap do nothing instead of opening a blank
                // web page; the other web entries below follow the same rule.
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    // WebActivity receives the serialized model under the key msgBanner, carrying
                    // both the URL and the page title.
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case "收益": {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.incomeUrl;
                webModel.title = "收益";
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case "直播间管理":{
                // Without an attached activity, neither the intent nor the toast below can be
                // created, so the tap is dropped.
                if(getActivity() == null){
                    return;
                }
                // Only status 1 opens the manager; status 0 and status 2 both get the
                // not-an-anchor toast.
                if(authStatus == 1){
                    Intent activity = new Intent(getActivity(), FragmentMgrActivity.class);
                    activity.putExtra("FRAGMENTNAME", "LiveRoomManagerFragment");
                    startActivity(activity);
                }else{
                    ToastUtils.show(getActivity(),"你还不是主播~");
                }
                break;
            }
            case "主播等级":
            {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.anchorLevelUrl;
                webModel.title = "主播星级";
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case "实名认证":
            case "主播认证":
            {
                // Both auth labels share this path. The auth screen is started for result with
                // request code 1 only while the user is not authenticated, which per updateMenu
                // means status 0.
                if(!isAuthenticated){
                    Intent i = new Intent(getActivity(), IdentityAuthFragment.class);
                    startActivityForResult(i, 1);
                }else{
                    ToastUtils.show(getActivity(), authName);
                }

                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The base click handling runs before the id switch. Ids not listed here reach only the
        // exit hook at the end.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.conFans: {
                // userInfo is the field set by updateMenu. The early return still calls the exit
                // hook so that every enter call is paired with an exit.
                if (userInfo == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                // The follow/fans page receives the uid as a string under the key userinfo; for
                // example, uid 1024 becomes "1024".
                bundle.putString("userinfo", String.valueOf(userInfo.getUid()));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.ivHeardimg: {

                // The edit page is opened inside FragmentMgrActivity, which picks the fragment by
                // the name passed in the FRAGMENTNAME extra.
                Intent activity = new Intent(getActivity(), FragmentMgrActivity.class);
                activity.putExtra("FRAGMENTNAME", "EditInfoFragment");
                startActivity(activity);
                break;
            }
            case R.id.tvRecharge: {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.rechargeUrl;
                webModel.title = "充值";
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case R.id.tvIncome: {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.myRewardUrl;
                webModel.title = "我的奖励";
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case R.id.tvNoble: {
                WebTransportModel webModel = new WebTransportModel();
                webModel.url = AppConfig.nobleUrl;
                webModel.title = "贵族";
                if (!webModel.url.isEmpty()) {
                    Intent activity = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", webModel);
                    activity.putExtras(bundle);
                    startActivity(activity);
                }
                break;
            }
            case R.id.tvGrade:
            {
                // The level page uses the same name extra but opens in the transparent host
                // activity.
                Intent activity = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                activity.putExtra("FRAGMENTNAME", "MyLevelFragment");
                startActivity(activity);
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
            // 261 is the code requestUserInfo posts after a successful response; other codes are
            // handled only by the base class.
            if (msg.what == 261) {

                // Any NullPointerException, for example from no cached user, is
                // printed and swallowed. That leaves the header partly filled and the menu not
                // rebuilt.
                try {
                    // Reads the cache that requestUserInfo updated just before sending the
                    // message, instead of reading msg.obj.
                    UserInfoModel userInfoModel = UserInfoManager.INSTANCE.getUserInfo();
                    avatarStatus = userInfoModel.getAvatarstatus();
                    // Avatar status 0 hides both the check icon and its text; any other value
                    // shows them.
                    if (avatarStatus == 0) {
                        authCheckIcon.setVisibility(View.GONE);
                        authCheckView.setVisibility(View.GONE);
                    } else {
                        authCheckIcon.setVisibility(View.VISIBLE);
                        authCheckView.setVisibility(View.VISIBLE);
                    }
                    authName = userInfoModel.getAuthName();
                    GlideHelper.loadAvatar(headImage, userInfoModel.getAvatar());
                    // For example, uid 1024 is shown as "ID : 1024".
                    userIdView.setText(String.format("ID : %s", String.valueOf(userInfoModel.getUid())));
                    nicknameView.setText(userInfoModel.getNickname());
                    concernCountView.setText(userInfoModel.getConcern());
                    fansCountView.setText(userInfoModel.getFans());

                    // The sex field may hold the code "1" or the word 男. Any other value,
                    // including null, shows the girl icon.
                    if ("1".equals(userInfoModel.getSex()) || "男".equals(userInfoModel.getSex())) {
                        sexIcon.setImageResource(R.drawable.icon_boy);
                    } else {
                        sexIcon.setImageResource(R.drawable.icon_girl);
                    }

                    // Rebuilding the menu here applies any change in auth status and refreshes the
                    // userInfo field that onClick reads.
                    updateMenu();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

    }


    private void requestUserInfo(){
        // The request carries the cached user id and token, and its callback runs the steps below
        // on a response.
        HttpAction.getInstance().getUserInfo(AppConfig.userInfoUrl,UserInfoManager.INSTANCE.getUserIdtoString(),UserInfoManager.INSTANCE.getToken(),new HttpBusinessCallback(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                DebugLogs.log("response:"+response);
                // Parses the common response envelope so that its code and data can be read. A
                // null parse or a failing code leaves the cache and the views unchanged.
                CommonParseModel<UserInfoModel> parseModel = JsonUtil.getInstance().fromJson(response,new TypeToken<CommonParseModel<UserInfoModel>>(){}.getType());
                if(parseModel != null && HttpFunction.isSuccess(parseModel.code)){
                    UserInfoManager.INSTANCE.updateUserInfo(parseModel.data);
                    //刷新界面
                    {
                        // When the handler is null no message is sent, so this response updates
                        // the cache but not the views.
                        if(fragmentHandler != null){
                            fragmentHandler.obtainMessage(261,parseModel.data).sendToTarget();
                        }
                    }
                }
            }
        });
    }
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle paramBundle) {
        // Tracing starts before super.onCreate, so the base class's creation work falls inside the
        // trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(paramBundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports whether the fragment is visible to the tracing session, then runs the base
        // pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.MineFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.MineFragment");
    }

}
