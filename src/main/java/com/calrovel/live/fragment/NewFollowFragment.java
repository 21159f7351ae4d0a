/*
 * Shows a grid of recommended users and lets the user toggle selections, then closes the host
 * activity on follow or skip. initView requests the list at once. The callback fills followList in
 * place and posts NEW_FOLLOW_LIST, so doHandler refreshes the adapter that shares that list. A
 * follow press joins the chosen uids with commas, sends them in one follow request and finishes
 * the activity without waiting. Follow, skip and dismissFollowPage all store "isShow" as false.
 */
package com.calrovel.live.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.NewFollowAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.NewFollowModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.SPreferencesTool;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class NewFollowFragment extends BaseFragment {

    /**
     * NEW_FOLLOW_LIST is posted after followList is filled and is handled in doHandler.
     */
    private static final int NEW_FOLLOW_LIST = 261;
    private static final int MSG_FOLLOW_SUCCESS = 266;

    Button followButton;
    XRecyclerView recyclerView;
    TextView skipView;
    private NewFollowAdapter followAdapter;
    /**
     * Rebuilt from the isChoice flags on each follow press.
     */
    private ArrayList<String> selectedUids;
    /**
     * Shared with followAdapter, filled in place by loadFollowList, and set to null in
     * onDestroyView.
     */
    private ArrayList<NewFollowModel> followList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_new_follow, container, false);
        followButton = (Button)layout.findViewById(R.id.btnFollow);
        recyclerView = layout.findViewById(R.id.recyclerview);
        skipView = (TextView)layout.findViewById(R.id.skip);
        initView();
        return layout;
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            //让布局延伸到状态栏下方
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_ffd800));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            //透明状态栏
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // The fragment itself is the click listener; onClick dispatches by view id.
        skipView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followList = new ArrayList<>();
        selectedUids = new ArrayList<>();
        // Requested before the adapter exists. The adapter gets this same followList instance, so
        // items added by the callback appear once NEW_FOLLOW_LIST triggers notifyDataSetChanged.
        loadFollowList();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Refresh and load-more are both off, so the list is fetched only once, from initView.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        followAdapter = new NewFollowAdapter(getContext(), R.layout.item_follow_list,followList);
        recyclerView.setAdapter(followAdapter);

        followAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The click position is one above the list index, so the item at position 1
                // toggles followList[0].
                if (followList.get(position-1).isChoice()) {
                    followList.get(position-1).setChoice(false);
                } else {
                    followList.get(position-1).setChoice(true);
                }
                followAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void loadFollowList() {
        HttpAction.getInstance().requestRecommendFollow(AppConfig.RECOMMEND_FOLLOW_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                         UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        CommonListResult<NewFollowModel> result =
                                JsonUtil.getInstance()
                                        .fromJson(response, new TypeToken<CommonListResult<NewFollowModel>>() {
                                        }.getType());
                        // Read into a local and null-checked because onDestroyView sets followList
                        // to null; a response that arrives after that is dropped.
                        ArrayList<NewFollowModel> list = followList;
                        if (result != null && list != null && HttpFunction.isSuccess(result.code)) {
                            list.clear();
                            list.addAll(result.data);
                            if (fragmentHandler != null) {
                                fragmentHandler.obtainMessage(NEW_FOLLOW_LIST).sendToTarget();
                            }
                        }
                    }
                });
    }

    private void followUsers(String uid) {
        // The string is empty when nothing is selected, and then no request is sent.
        if (uid.isEmpty()) {
            return;
        }
        // One request carries every selected uid as a single comma-separated string.
        HttpAction.getInstance()
                  .requestFollow(AppConfig.FOLLOW_URL, "follow", uid, "", UserInfoManager.INSTANCE.getUserIdtoString(),
                        UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                          @Override
                          public void onSuccess(String response) {
                              super.onSuccess(response);
                              CommonParseModel follow =
                                      JsonUtil.getInstance().fromJson(response, CommonParseModel.class);
                              if (follow != null && HttpFunction.isSuccess(follow.code)) {
                                  if (fragmentHandler != null) {
                                      fragmentHandler.obtainMessage(MSG_FOLLOW_SUCCESS).sendToTarget();
                                  }
                              }
                          }
                      });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case NEW_FOLLOW_LIST:
                followAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnFollow:
                // Cleared first so repeated presses do not pile up duplicates.
                selectedUids.clear();
                for (NewFollowModel follow : followList) {
                    if (follow.isChoice()) {
                        selectedUids.add(follow.getUid());
                    }
                }
                // Joins with commas and no trailing separator; selections "12" and "34" give
                // "12,34".
                StringBuilder uidsString = new StringBuilder();
                for (Iterator iterator = selectedUids.iterator(); iterator.hasNext(); ) {
                    String uid = (String)iterator.next();
                    uidsString.append(uid);
                    if (iterator.hasNext()) {
                        uidsString.append(",");
                    }
                }
                followUsers(uidsString.toString());
                // The activity finishes right after the request is sent, without waiting for its
                // response.
                getActivity().finish();
                SPreferencesTool.getInstance().put(getContext(), "isShow", false);
                break;
            case R.id.skip:
                getActivity().finish();
                SPreferencesTool.getInstance().put(getContext(), "isShow", false);
                break;
        }
    }

    public void dismissFollowPage() {
        getActivity().finish();
        SPreferencesTool.getInstance().put(getContext(), "isShow", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null checks let this run safely even when initView never created the lists.
        if (followList != null) {
            followList.clear();
            followList = null;
        }
        if (selectedUids != null) {
            selectedUids.clear();
            selectedUids = null;
        }
        System.gc();
    }
}
