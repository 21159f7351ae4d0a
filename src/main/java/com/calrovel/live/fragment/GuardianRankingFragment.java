/*
 * Shows a paged guardian ranking: the first three entries fill a podium header, and the remaining
 * entries fill an XRecyclerView list. Each load path (onVisible, onLazyLoad, pull-to-refresh,
 * load-more) sets isRefreshing and pageNumber and calls requestRanking. requestRanking posts the
 * raw response to the fragment handler as message 261. doHandler parses that message and updates
 * both lists, the podium and the host activity's user views. isRefreshing is the shared switch
 * that decides whether a response replaces the data and splits off the top three, or is appended
 * as the next page. Taps on list rows and podium avatars open FollewOrFansActivity for that user.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.adapter.GuardianRankAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.GuardianModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.base.utils.WidgetBgUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

/***
 * 守护榜
 */
public class GuardianRankingFragment extends BaseLazyFragment implements XRecyclerView.LoadingListener {

    /**
     * Package-private; assigned in onCreateView, and carries the podium header view ahead of the
     * adapter rows.
     */
    XRecyclerView recyclerView;
    /**
     * coinsText, headImage and nicknameText are looked up through the host activity in initList,
     * not in this fragment's own layout.
     */
    private TextView coinsText;
    private TextView nicknameText;
    private GuardianRankAdapter adapter;
    private ImageView headImage;

    private LinearLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;

    private ImageView headImgTop1, headImgTop2, headImgTop3;
    private TextView contentTop1, contentTop2, contentTop3;
    private TextView treasureLevelTop1, treasureLevelTop2, treasureLevelTop3;

    /**
     * Both come from the arguments bundle in onCreate and are sent unchanged with every ranking
     * request; fragmentData passes through String.valueOf, so a missing value is sent as the text
     * "null".
     */
    private String fragmentData;
    private String fragmentType;

    /**
     * Rows shown below the podium; initList builds the adapter over this list object, so doHandler
     * changes it in place and then notifies the adapter.
     */
    private ArrayList<GuardianModel> guardianList = new ArrayList<>();
    /**
     * Holds at most three entries and is filled only on a refresh; it drives the podium in
     * refreshTopThree and the avatar taps in onClick.
     */
    private ArrayList<GuardianModel> topThreeList = new ArrayList<>();
    /**
     * 1-based page index: every refresh resets it to 1, and each load-more adds 1 before
     * requesting.
     */
    private int pageNumber = 1;
    /**
     * True for a first-page load and false for a load-more; doHandler reads it only when the
     * response arrives, so the most recent trigger decides how that response is merged.
     */
    private boolean isRefreshing = false;


    /**
     * Both values are stored with putSerializable, and onCreate reads them back with getString,
     * which returns them because they are Strings.
     */
    public static GuardianRankingFragment newInstance(String fragmentData, String fragmentType) {
        GuardianRankingFragment fragment = new GuardianRankingFragment();
        Bundle args = new Bundle();
        args.putSerializable("fragmentData", fragmentData);
        args.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle, both fields stay null and every request sends "null" as
        // fragmentData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            fragmentType = bundle.getString("fragmentType");
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Each time the fragment becomes visible it reloads page 1, and earlier pages are
        // discarded when that response arrives.
        isRefreshing = true;
        pageNumber = 1;
        requestRanking(pageNumber, String.valueOf(fragmentData), fragmentType);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        // Same page-1 reset and request as onVisible.
        isRefreshing = true;
        pageNumber = 1;
        requestRanking(pageNumber, String.valueOf(fragmentData), fragmentType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);

        //设置空页面
        emptyIcon = (ImageView) view.findViewById(R.id.ivEmptyIcon);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyText);
        // The empty placeholder is configured once here; refreshTopThree switches between it and
        // the list.
        emptyIcon.setImageResource(R.drawable.default_icon_ranking_none);
        emptyText.setText("目前还没排名哦");

        LayoutInflater headerInflater = LayoutInflater.from(getContext());
        // The podium layout is added as a header view of the XRecyclerView, so it scrolls with the
        // rows and sits ahead of them in adapter positions; bindTopViews then caches its child
        // views.
        View topInflater = headerInflater.inflate(R.layout.header_gurdian_ranking_list, container, false);
        recyclerView.addHeaderView(topInflater);
        bindTopViews(topInflater);

        //初始化list
        initList();
        return view;

    }

    /**
     * Sets up a vertical layout manager, registers this fragment as the refresh/load-more listener
     * and attaches an adapter over guardianList; it needs recyclerView to be assigned first, as
     * onCreateView does.
     */
    private void initList() {

        // These three views are found through getActivity(), so they exist only if the host
        // activity's layout has these ids; doHandler writes the user's avatar, name and diamond
        // count into them.
        coinsText = (TextView) getActivity().findViewById(R.id.strCoins);
        headImage = (ImageView) getActivity().findViewById(R.id.headImg);
        nicknameText = (TextView) getActivity().findViewById(com.luobo.video.R.id.nickname);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);

        adapter = new GuardianRankAdapter(getContext(), R.layout.item_guardian_ranking, guardianList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // guardianList is replaced with an empty list in onDestroyView, so this check
                // guards clicks that arrive after that.
                if (guardianList != null && guardianList.size() > 0) {
                    Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle data = new Bundle();
                    // Subtracts 2 from the click position to index guardianList, so position 2
                    // reads guardianList.get(0); the uid is sent when present, otherwise the ouid.
                    if (guardianList.get(position - 2).getUid() != null) {
                        data.putSerializable("userinfo", guardianList.get(position - 2).getUid());
                    } else {
                        data.putSerializable("userinfo", guardianList.get(position - 2).getOuid());
                    }

                    intent.putExtras(data);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses are not consumed.
                return false;
            }
        });

    }


    /**
     * Caches the avatar, amount, level and name views of podium slots 1 to 3 for refreshTopThree
     * to fill or blank.
     */
    private void bindTopViews(View header) {
        headImgTop1 = (ImageView) header.findViewById(R.id.headImgTop1);
        headImgTop2 = (ImageView) header.findViewById(R.id.headImgTop2);
        headImgTop3 = (ImageView) header.findViewById(R.id.headImgTop3);

        contentTop1 = (TextView) header.findViewById(R.id.content1);
        contentTop2 = (TextView) header.findViewById(R.id.content2);
        contentTop3 = (TextView) header.findViewById(R.id.content3);

        treasureLevelTop1 = (TextView) header.findViewById(R.id.tv_treasure_level1);
        treasureLevelTop2 = (TextView) header.findViewById(R.id.tv_treasure_level2);
        treasureLevelTop3 = (TextView) header.findViewById(R.id.tv_treasure_level3);

        nameTop1View = (TextView) header.findViewById(R.id.tvNameTop1);
        nameTop2View = (TextView) header.findViewById(R.id.tvNameTop2);
        nameTop3View = (TextView) header.findViewById(R.id.tvNameTop3);
    }

    private TextView nameTop1View, nameTop2View, nameTop3View;

    /**
     * Shows the empty placeholder instead of the list when there is no top entry, then fills each
     * podium slot that has an entry and blanks the rest. For example, with two entries, slots 1
     * and 2 show avatar, formatted amount, level badge and name, while slot 3 is cleared and loses
     * its click listener.
     */
    private void refreshTopThree() {

        if (topThreeList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (topThreeList.size() > 0) {
            GlideHelper.loadAvatar(headImgTop1, topThreeList.get(0).getAvatar());
            contentTop1.setText(Utility.formatAmount(topThreeList.get(0).getAmount()));
            WidgetBgUtils.setSmallLevelBg(treasureLevelTop1, Integer.valueOf(topThreeList.get(0).getLevel()));
            nameTop1View.setText(topThreeList.get(0).getNickname());
            // The click listener is attached only while the slot has an entry, so each
            // topThreeList.get(0..2) in onClick matches a filled slot.
            headImgTop1.setOnClickListener(this);
        } else {
            headImgTop1.setOnClickListener(null);
            headImgTop1.setImageDrawable(null);
            contentTop1.setText("");
            nameTop1View.setText("");
            treasureLevelTop1.setText("");
            // A blank slot drops both the level text and its background, so nothing from an
            // earlier response stays visible.
            treasureLevelTop1.setBackground(null);
        }

        if (topThreeList.size() > 1) {
            GlideHelper.loadAvatar(headImgTop2, topThreeList.get(1).getAvatar());
            contentTop2.setText(Utility.formatAmount(topThreeList.get(1).getAmount()));
            WidgetBgUtils.setSmallLevelBg(treasureLevelTop2, Integer.valueOf(topThreeList.get(1).getLevel()));
            nameTop2View.setText(topThreeList.get(1).getNickname());
            headImgTop2.setOnClickListener(this);
        } else {
            headImgTop2.setOnClickListener(null);
            headImgTop2.setImageDrawable(null);
            contentTop2.setText("");
            nameTop2View.setText("");
            treasureLevelTop2.setText("");
            treasureLevelTop2.setBackground(null);
        }

        if (topThreeList.size() > 2) {
            GlideHelper.loadAvatar(headImgTop3, topThreeList.get(2).getAvatar());
            contentTop3.setText(Utility.formatAmount(topThreeList.get(2).getAmount()));
            WidgetBgUtils.setSmallLevelBg(treasureLevelTop3, Integer.valueOf(topThreeList.get(2).getLevel()));
            nameTop3View.setText(topThreeList.get(2).getNickname());
            headImgTop3.setOnClickListener(this);
        } else {
            headImgTop3.setOnClickListener(null);
            headImgTop3.setImageDrawable(null);
            contentTop3.setText("");
            nameTop3View.setText("");
            treasureLevelTop3.setText("");
            treasureLevelTop3.setBackground(null);
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:

                // Parses the raw JSON into a list result: result.data holds the page entries, and
                // headurl, username and shell feed the host activity's views.
                CommonListResult<GuardianModel> result = (CommonListResult<GuardianModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<GuardianModel>>() {
                }.getType());

                if (result != null && HttpFunction.isSuccess(result.code)) {


                    // Once the fragment is detached, all view updates are skipped, but the adapter
                    // is still notified below.
                    if (isAdded()) {

                        // A refresh ends the pull-to-refresh animation and drops the old rows and
                        // podium entries; a load-more ends the footer animation and keeps them.
                        if (isRefreshing) {
                            guardianList.clear();
                            topThreeList.clear();
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }

                        // This split runs only on a refresh; load-more pages go to the list. For
                        // example, 10 items give 3 top entries and 7 list rows. 2 items give 2 top
                        // entries and no rows.
                        if (!isRefreshing) {
                            guardianList.addAll(result.data);
                        } else if (result.data.size() > 3) {
                            topThreeList.addAll(result.data.subList(0, 3));
                            guardianList.addAll(result.data.subList(3, result.data.size()));
                        } else {
                            topThreeList.addAll(result.data);
                        }

                        // Runs on every successful response, so a load-more also re-applies the
                        // podium and the empty-view state.
                        refreshTopThree();

                        if (!TextUtils.isEmpty(result.headurl)) {
                            GlideHelper.loadAvatar(headImage, result.headurl);
                        }
                        if (!TextUtils.isEmpty(result.username)) {
                            nicknameText.setText(result.username);
                        }

                        // The diamond count is written only on page 1. shell is cut at its first
                        // dot and parsed as a long, so "1234.50" becomes "1234" and is shown after
                        // 钻石 as a formatted amount; negative values are not shown.
                        if (isRefreshing) {
                            if (!TextUtils.isEmpty(result.shell)) {
                                String t = result.shell;
                                if (result.shell.contains(".")) {
                                    t = result.shell.substring(0, result.shell.indexOf("."));
                                }
                                long tmp = Long.parseLong(t);
                                if (tmp >= 0) {
                                    coinsText.setText("钻石: " + Utility.formatAmount(t));
                                }
                            }
                        }
                    }
                }

                // Notified even when parsing failed or the fragment is detached.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Sends the ranking request with the current user's id and token; on success the raw text goes
     * to fragmentHandler so that doHandler does the processing, and nothing is posted when
     * fragmentHandler is null.
     */
    private void requestRanking(int pageNumber, String fragmentData, String fragmentType) {

        HttpAction.getInstance().getGuardianRanking(AppConfig.GUARDIAN_RANK_URL, fragmentType, pageNumber, fragmentData, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String info) {
                super.onSuccess(info);
                if (fragmentHandler != null) {
                    Message msg = fragmentHandler.obtainMessage(261, info);
                    msg.sendToTarget();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guardianList.clear();

                isRefreshing = true;
                pageNumber = 1;
                requestRanking(pageNumber, String.valueOf(fragmentData), fragmentType);

                if (recyclerView != null) {
                    recyclerView.refreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = false;
                pageNumber += 1;
                if (pageNumber != -1) {
                    requestRanking(pageNumber, String.valueOf(fragmentData), fragmentType);
                }
                if (recyclerView != null) {
                    recyclerView.loadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied and replaced together with the view.
        if (guardianList != null) {
            guardianList.clear();
            guardianList = new ArrayList<>();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 用户头像点击事件
            case R.id.headImgTop1:
                openUserProfile(topThreeList.get(0).getUid());
                break;
            case R.id.headImgTop2:
                openUserProfile(topThreeList.get(1).getUid());
                break;
            case R.id.headImgTop3:
                openUserProfile(topThreeList.get(2).getUid());
                break;
        }
    }

    /**
     * Does nothing for a null or empty uid; otherwise starts FollewOrFansActivity with the uid as
     * a String under "userinfo", the same key the list-row click uses.
     */
    private void openUserProfile(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
        Bundle data = new Bundle();
        data.putString("userinfo", uid);
        intent.putExtras(data);
        getActivity().startActivity(intent);
    }
}
