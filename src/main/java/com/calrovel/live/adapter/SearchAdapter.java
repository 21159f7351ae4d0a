/*
 * Binds search results as user rows with nickname, avatar, level treasure icon, follow button and
 * private-room marker, and sends follow or unfollow requests from the button. A tap picks the
 * action from the button's current text. requestFollow calls HttpAction.updateFollow with the
 * signed-in user's id and token, and on success switches the model and the button on the button's
 * UI thread. Avatar taps pass the user's uid to the AdapterCallBack.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.SearchModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.galmeto.base.helper.UserInfoManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SearchAdapter extends CommonAdapter<SearchModel> {

    private UserMemberLevel userMemberLevel;
    private HttpAction httpAction;
    private Context context;
    private AdapterCallBack callBack;

    @Override
    protected void convert(ViewHolder viewHolder, SearchModel searchModel, int i) {
        bindItem(viewHolder, searchModel, i);
    }


    public SearchAdapter(Context context, int layoutId, List<SearchModel> datas, AdapterCallBack callBack) {
        super(context, layoutId, datas);
        userMemberLevel = new UserMemberLevel(context);
        httpAction = HttpAction.getInstance();
        this.context = context;
        this.callBack = callBack;
    }


    protected void bindItem(final ViewHolder holder, final SearchModel item, int i) {
        holder.setText(com.luobo.video.R.id.nickname, item.getNickname());

        String avatar = item.getAvatar();
        final TextView followButton = holder.getView(R.id.btnFollow);


        GlideHelper.loadAvatar(holder.getView(R.id.headImg), avatar);

        // Level "0" hides the icon. Any other level names a drawable by string through
        // ScreenUtils.getResourceId, e.g. level "5" looks up level_treasure_icon_5. getLevel must
        // be non-null.
        if(item.getLevel().equals("0")){
            holder.setVisible(R.id.iv_treasure, false);
        }else {
            holder.setVisible(R.id.iv_treasure, true);
            holder.setImageResource(R.id.iv_treasure, ScreenUtils.getResourceId(context, "drawable", "level_treasure_icon_" + item.getLevel()));
        }
        // The first button state comes from the model's follow flag; only requestFollow sets the
        // text colour.
        if (!item.isFollow()) {
            holder.setBackgroundRes(R.id.btnFollow, R.drawable.btn_corn_follow);
            holder.setText(R.id.btnFollow, "关注");
        } else {
            holder.setBackgroundRes(R.id.btnFollow, R.drawable.btn_corn_followed);
            holder.setText(R.id.btnFollow, "已关注");
        }

        // The private-room marker shows only when avroom and its room_password exist and the
        // password equals "1". Every other case hides it, so recycled rows are reset.
        if (item.getAvroom() != null && item.getAvroom().getRoom_password() != null) {
            if (item.getAvroom().getRoom_password().equals("1")) {
                holder.getView(R.id.iv_private_room).setVisibility(View.VISIBLE);

            } else {
                holder.getView(R.id.iv_private_room).setVisibility(View.GONE);

            }
        } else {
            holder.getView(R.id.iv_private_room).setVisibility(View.GONE);
        }
        holder.setOnClickListener(R.id.btnFollow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen from the shown text, not from the model, so the two must
                // stay in step; requestFollow updates both.
                if (followButton.getText().toString().equals("已关注")) {
                    requestFollow(holder, item, "cancel");

                } else {
                    requestFollow(holder, item, "follow");

                }
            }
        });

        holder.setOnClickListener(R.id.headImg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBack!=null){
                    callBack.onClickImage(item.getUid());
                }
            }
        });
    }

    /**
     * Only onSuccess is overridden here, so nothing in this adapter changes the row when the
     * request does not succeed. The update is posted to the button view so it runs on the UI
     * thread, whatever thread delivers the response.
     */
    private void requestFollow(final ViewHolder holder, final SearchModel item, final String action) {
        httpAction.updateFollow(AppConfig.FOLLOW_API, action, item.getUid(), "", UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                holder.getView(R.id.btnFollow).post(new Runnable() {
                    @Override
                    public void run() {
                        // The model keeps the new state, so a rebind shows it too.
                        item.setFollow(!action.equals("cancel"));
                        // "cancel" restores the unfollowed look with dark text; "follow" sets the
                        // followed look with white text.
                        if (action.equals("cancel")) {
                            holder.setBackgroundRes(R.id.btnFollow, R.drawable.btn_corn_follow);
                            holder.setTextColor(R.id.btnFollow, Color.parseColor("#FF2B2B2B"));
                            holder.setText(R.id.btnFollow, "关注");
                        } else {
                            holder.setBackgroundRes(R.id.btnFollow, R.drawable.btn_corn_followed);
                            holder.setTextColor(R.id.btnFollow, Color.parseColor("#FFFFFF"));
                            holder.setText(R.id.btnFollow, "已关注");
                        }
                    }
                });
            }
        });
    }

}
