/*
 * Shows another user's profile card and a list of people, both fetched from the server for the uid
 * in the launch intent. load() fires two independent requests, one for the card and one for the
 * list named by listType. Their callbacks may arrive in either order, and each writes only its own
 * views. Taps on the follow or fan count change listType and call load() again. A successful
 * follow or unfollow also calls load(), so the card's label and counts come back from the server.
 */
package com.calrovel.live.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.adapter.FollowOrFansRecyclerAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.CpncernModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.live.UinfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's home page: the user of the "userinfo" extra (a uid) with follow, fans and gift counts, a follow button, and the
 * list of the user's fans or, after a tap on the follow count, of whom the user follows.
 */
public class FollewOrFansActivity extends BaseActivity {
    /**
     * Id of the user whose page this is, read from the "userinfo" extra and sent as the target in
     * every request.
     */
    private String uid;
    /**
     * Null until the first card response arrives; the follow button does nothing while it is null,
     * since the follow direction is taken from it.
     */
    private UinfoModel userInfo;
    private TextView followButton;
    /**
     * Cleared and refilled in place on each list response rather than replaced, since this
     * instance is the one passed to the adapter.
     */
    private final List<CpncernModel> people = new ArrayList<>();
    private FollowOrFansRecyclerAdapter peopleAdapter;
    /**
     * Which list the server returns, "fans" or "follow"; it starts at "fans", so the page opens on
     * the fans list.
     */
    private String listType = "fans";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follew_or_fans);
        // The extra must be present, because uid is dereferenced just below and used in every
        // request.
        uid = getIntent().getStringExtra("userinfo");
        followButton = (TextView) findViewById(R.id.btnFollow);
        followButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // No follow button on one's own page.
        if (uid.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
            followButton.setVisibility(View.GONE);
        }
        findViewById(R.id.tvFollowNum).setOnClickListener(this);
        findViewById(R.id.tvFanNum).setOnClickListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        peopleAdapter = new FollowOrFansRecyclerAdapter(this, R.layout.item_follow_or_fans, people);
        list.setAdapter(peopleAdapter);
        // The first load runs after the adapter exists, since the list callback notifies
        // peopleAdapter.
        load();
    }

    /** The user's card and the list shown, from the server. */
    private void load() {
        // The card request sends the current user's id and token with the viewed uid; a null parse
        // result, a failing code or a finishing activity all leave the views untouched.
        HttpAction.getInstance().requestUserInfo(AppConfig.USER_INFO_URL, UserInfoManager.INSTANCE.getUserIdtoString(), uid, "",
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CommonParseModel<UinfoModel> model = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonParseModel<UinfoModel>>() {
                        }.getType());
                        if (model != null && HttpFunction.isSuccess(model.code) && !isFinishing()) {
                            showUser(model.data);
                        }
                    }
                });
        // Sends listType as read at call time; on success the whole list is replaced, so an empty
        // result empties the screen.
        HttpAction.getInstance().getFollowList(AppConfig.FOLLOW_LIST_URL, listType, UserInfoManager.INSTANCE.getUserIdtoString(), uid,
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        CommonListResult<CpncernModel> model = JsonUtil.getInstance().fromJson(result, new TypeToken<CommonListResult<CpncernModel>>() {
                        }.getType());
                        if (model != null && HttpFunction.isSuccess(model.code) && !isFinishing()) {
                            people.clear();
                            people.addAll(model.data);
                            peopleAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void showUser(UinfoModel info) {
        // Saving the card enables the follow button and fixes which request it will send.
        userInfo = info;
        GlideHelper.loadAvatar((ImageView) findViewById(R.id.headImg), info.getAvatar());
        ((TextView) findViewById(R.id.strName)).setText(info.getNickname());
        ((TextView) findViewById(R.id.strUserid)).setText("ID " + uid);
        ((TextView) findViewById(R.id.tvLevelLogo)).setText(String.valueOf(info.getLevel()));
        ((TextView) findViewById(R.id.tvFollowNum)).setText(info.getConcern());
        ((TextView) findViewById(R.id.tvFanNum)).setText(info.getFans());
        ((TextView) findViewById(R.id.tvGiftNum)).setText(info.getGive());
        // The label follows the server's isMyconcern flag: one text when the current user already
        // follows this user, the other when not.
        followButton.setText(info.isMyconcern() ? "已关注" : "＋关注");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.tvFollowNum || v.getId() == R.id.tvFanNum) {
            // Either count tap reloads both the card and the list; for example, tapping
            // tvFollowNum sets listType to "follow".
            listType = v.getId() == R.id.tvFanNum ? "fans" : "follow";
            load();
        } else if (v.getId() == R.id.btnFollow && userInfo != null) {
            // The direction is the opposite of the last loaded state: already following sends
            // "cancel", not following sends "follow".
            final boolean follow = !userInfo.isMyconcern();
            HttpAction.getInstance().requestFollow(AppConfig.FOLLOW_URL, follow ? "follow" : "cancel", uid, "",
                    UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            CommonParseModel model = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                            if (model != null && HttpFunction.isSuccess(model.code) && !isFinishing()) {
                                ToastUtils.show(FollewOrFansActivity.this, follow ? "关注成功!" : "已取消关注!");
                                // Reloads rather than flipping locally, so isMyconcern, the label
                                // and the fan count all come from the server.
                                load();
                            }
                        }
                    });
        }
    }
}
