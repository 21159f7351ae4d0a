/*
 * Bottom-sheet dialog that shows a user's profile card for a ranking entry and lets the viewer
 * leave the current room for that user's room. The caller calls loadUserInfo, which stores the
 * uid, the entry and selfUid and starts the request. onCreateDialog reads rankingItem and selfUid
 * to decide whether the go-to-room button shows, so loadUserInfo must come first for that check to
 * see them. The HTTP callback parses the reply and posts it, as message 261, to a Handler built in
 * the constructor, and that Handler fills in the views. A confirmed go-to-room click passes the
 * entry's live data to EightRankListener.
 */
package com.calrovel.live.fragment;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.EightRankModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.MarqueTextView;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.Map;

public class EightRankInfoFragmengDailog extends DialogFragment implements View.OnClickListener{

    /**
     * These view fields stay null until onCreateDialog runs; the Handler checks headImg for that
     * reason.
     */
    ImageView       headImg;
    TextView        idText;
    MarqueTextView  nicknameText;
    ImageView       sexImg;
    LinearLayout    tagLayout;
    ImageView       badgeImg;
    ImageView       anchorStarImg;
    ImageView       vipImg;
    TextView        levelText;
    TextView        anchorLevelText;
    ImageView       officialMark;
    ImageView       vipLevelImg;
    ImageView       goToRoomBtn;
    /**
     * Set only after a profile with a non-empty avatar is shown; until then, avatar clicks are
     * ignored.
     */
    private boolean  avatarLoaded = false;
    private Handler messageHandler;

    private String userId;
    private UinfoModel userInfo;
    private UserMemberLevel memberLevel;
    private EightRankListener listener;
    private String selfUid;
    private EightRankModel.RankingListBean rankingItem;

    private NewChatRoomInterface chatRoomInterface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_eight_rank_info, null);
        headImg = view.findViewById(R.id.headImg);
        idText = view.findViewById(R.id.strUserid);
        nicknameText = view.findViewById(R.id.strName);
        sexImg = view.findViewById(R.id.iconSex);
        anchorStarImg = view.findViewById(R.id.iv_anchor_star);
        vipImg = view.findViewById(R.id.iv_vip_logo);
        levelText = view.findViewById(R.id.tvLevel);
        anchorLevelText = view.findViewById(R.id.tvAnchorLevel);
        officialMark = view.findViewById(R.id.ivOfficial);
        vipLevelImg = view.findViewById(R.id.iv_vip_level);
        goToRoomBtn = view.findViewById(R.id.btnGoToLiveRoom);
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.show();

        AssetManager mgr = getActivity().getAssets();
        // The asset font is applied to both level numbers.
        Typeface tf = Typeface.createFromAsset(mgr, "DINCond-Bold.otf");
        anchorLevelText.setTypeface(tf);
        levelText.setTypeface(tf);

        headImg.setOnClickListener(this);
        goToRoomBtn.setOnClickListener(this);
        memberLevel =  new UserMemberLevel(getContext());

        // The button shows only when an entry is present, its status is 1, the logged-in user's ID
        // differs from selfUid, and the entry's uid differs from selfUid. Otherwise INVISIBLE
        // keeps the button's space in the layout.
        if(rankingItem!=null&&rankingItem.getStatus()==1&&!UserInfoManager.INSTANCE.getUserIdtoString().equals(selfUid)&&!rankingItem.getUid().equals(selfUid)){
            goToRoomBtn.setVisibility(View.VISIBLE);
        } else {
            goToRoomBtn.setVisibility(View.INVISIBLE);
        }

        setCancelable(true);

        return dialog;
    }

    /**
     * Requests the user's info and posts it to the handler.
     */
    public  void  loadUserInfo(String  uid, EightRankModel.RankingListBean bean, String  myUid){
        // Stored for later use: userId by the ID line, rankingItem by onCreateDialog and the leave
        // dialog, selfUid by the visibility check.
        userId = uid;
        rankingItem = bean;
        selfUid = myUid;
        HttpAction.getInstance().requestUserInfo(AppConfig.USER_INFO_URL, UserInfoManager.INSTANCE.getUserIdtoString(), uid,myUid, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CommonParseModel<UinfoModel> parseModel = (CommonParseModel<UinfoModel>) JsonUtil.getInstance()
                        .fromJson(result,
                                new TypeToken<CommonParseModel<UinfoModel>>(){}.getType()
                        );
                // A reply is posted only when it parses, HttpFunction.isSuccess accepts its code
                // and the Handler exists. Any other reply leaves the card unfilled.
                if (null != parseModel && HttpFunction.isSuccess(parseModel.code) && messageHandler != null) {
                    messageHandler.obtainMessage(261, parseModel.data).sendToTarget();
                }
            }

            @Override
            public void onResponseMap(Map<String, ?> map) {
                super.onResponseMap(map);

            }
        });
    }

    /**
     * The codes "1" to "6" pick the matching star drawable; any other value hides the star view.
     */
    private void setAnchorStar(String starCode) {
        if(starCode.equals("1")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_1);
        }else if(starCode.equals("2")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_2);
        }else if(starCode.equals("3")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_3);
        }else if(starCode.equals("4")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_4);
        }else if(starCode.equals("5")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_5);
        }else if(starCode.equals("6")){
            anchorStarImg.setImageResource(R.drawable.anchor_start_6);
        } else{
            anchorStarImg.setVisibility(View.GONE);
        }
    }

    /**
     * 设置vip
     *
     * @param level
     */
    private void setVipImage(String level) {
        // The view is shown first and then hidden again for any level outside "1" to "5".
        vipImg.setVisibility(View.VISIBLE);
        if(level.equals("1")){
            vipImg.setImageResource(R.drawable.vip_img_big_1);
        }else if(level.equals("2")){
            vipImg.setImageResource(R.drawable.vip_img_big_2);
        }else if(level.equals("3")){
            vipImg.setImageResource(R.drawable.vip_img_big_3);
        }else if(level.equals("4")){
            vipImg.setImageResource(R.drawable.vip_img_big_4);
        }else if(level.equals("5")){
            vipImg.setImageResource(R.drawable.vip_img_big_5);
        } else{
            vipImg.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    private int getResId(String type, String key) {
        return getResources().getIdentifier(key, type, getContext().getPackageName());
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the dialog, so the view
     * updates below run on that thread.
     */
    public EightRankInfoFragmengDailog() {
        messageHandler  = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 用户信息
                if (msg.what == 261) {
                    userInfo = (UinfoModel) msg.obj;
                    // Stops early when there is no profile, the views are not created yet, or the
                    // avatar is empty. In those cases nothing is filled in and avatarLoaded stays
                    // false.
                    if(userInfo==null||headImg==null||userInfo.getAvatar().isEmpty()){
                       return  false;
                    }

                    avatarLoaded = true;
                    GlideHelper.loadAvatar(headImg,userInfo.getAvatar());

                    setAnchorStar(userInfo.getStar());
                    if (userInfo.getVip_level() != null) setVipImage(userInfo.getVip_level());

                    if (userInfo != null) {
                        anchorLevelText.setVisibility(View.VISIBLE);
                        anchorLevelText.setText(userInfo.getAnchor_level() + "");
                    }
                    if (userInfo != null) {
                        levelText.setVisibility(View.VISIBLE);
                        levelText.setText(userInfo.getLevel() + "");
                    }
                    if(userInfo.getVip_level()!=null){
                         memberLevel.setVipIcon(userInfo.getVip_level(), vipLevelImg);
                    }
                    // Joins the uid given to loadUserInfo with the fan count from the reply.
                    idText.setText(String.format("ID:" + userId+" · 粉丝:"+userInfo.getFans()));
                    nicknameText.setText(userInfo.getNickname());
                    // Sex "2" selects the female icon; any other value selects the male icon.
                    if (userInfo.getSex().equals("2")) {
                        sexImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.female));
                    } else {
                        sexImg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.male));
                    }
                    if(userInfo.isIsmanager()){
                        officialMark.setVisibility(View.VISIBLE);
                        officialMark.setImageResource(R.drawable.icon_official_mark);
                    } else{
                        officialMark.setVisibility(View.GONE);
                    }

                }

                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every pending message stops a late profile from touching views after they are
        // destroyed.
        if(messageHandler!=null){
            messageHandler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            //点击跳转

            case R.id.btnGoToLiveRoom:
                showLeaveDialog();
                break;

            case R.id.headImg: {
                if (!avatarLoaded) break;
                if (userInfo != null) {
                    new DialogShowPic().showPicDialog(getActivity(), userInfo.getAvatar());
                }
                break;
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }
    private void showLeaveDialog() {
        CommDialog commDialog = new CommDialog();
        // Asks for confirmation first. Cancel does nothing, and OK forwards the entry's live data
        // only when both a listener and an entry are set.
        commDialog.CommDialog(getActivity(), "提示", "是否离开当前直播间", false, R.color.color_ff7800, "确认", "取消", new CommDialog.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOK() {
                if(listener!=null&&rankingItem!=null){
                    listener.onLeaveRoom(rankingItem.getLivedata());
                }
            }
        });
    }

    public void setListener(EightRankListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host, which receives the target room's LiveModel when the user confirms
     * leaving.
     */
    public interface EightRankListener{
        void onLeaveRoom(LiveModel data);
    }



}
