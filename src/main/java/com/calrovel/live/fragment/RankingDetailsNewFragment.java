/*
 * Shows one ranking list for the type passed as the "position" argument, and fetches it from the
 * server each time the fragment resumes. onResume calls requestRankingData, whose HTTP callback
 * posts the raw response as message 0x105 to fragmentHandler. doHandler then parses that response,
 * clears rankingList and topThree, and refills them. For every type except "family", the first
 * three entries fill a three-slot header through bindTopThree and the rest go to the adapter's
 * list. For "family", all entries go to the list and no header is added. Clicks on header slots
 * and list rows open a user or family screen using the uid of the matching entry.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.adapter.NewRankingListAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.RankLevelView;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the list's loading listener, but only onRefresh does any work, because initViews
 * switches off both pull refresh and load-more.
 */
public class RankingDetailsNewFragment extends BaseFragment implements XRecyclerView.LoadingListener{

    XRecyclerView recyclerView;
    private NewRankingListAdapter adapter;
    /**
     * The adapter receives this exact list object in initViews, so doHandler and onRefresh change
     * it in place and then call notifyDataSetChanged. For non-family types it holds the entries
     * from the fourth one onward.
     */
    private List<RankingListModel> rankingList;
    /**
     * Holds at most three leading entries for the header. Its indexes 0, 1 and 2 match container1,
     * container2 and container3 and the special1, special2 and special3 click cases.
     */
    private List<RankingListModel> topThree;
    private static final String POSITION_KEY = "position";
    /**
     * Read from the "position" argument. "family" removes the header and changes the click offsets
     * and typeFlag, while "recharge" and "spend" pick the header texts in bindTopThree.
     */
    private String rankType;
    /**
     * Passed unchanged to the ranking request and, for family rows, forwarded as the
     * "fragmentType" extra.
     */
    private String fragmentData;
    private LinearLayout emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;

    private ImageView firstAvatar,secondAvatar,thirdAvatar,levelIcon1,levelIcon2,levelIcon3;
    private TextView nickname1,nickname2,nickname3, content1, content2, content3;
    private RankLevelView levelView1, levelView2, levelView3;
    private RelativeLayout container1,container2,container3;
    /**
     * Sent with every request; stays empty unless rankType is "family", in which case initViews
     * sets it to "1".
     */
    private String typeFlag = "";

    /**
     * Stores fragmentData with putSerializable, and onCreate reads it back with getString, which
     * works because the value is a String.
     */
    public static RankingDetailsNewFragment newInstance(String str, String fragmentData) {
        RankingDetailsNewFragment fragment = new RankingDetailsNewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragmentData", fragmentData);
        bundle.putString(POSITION_KEY, str);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NBSTraceUnit traceUnit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback is wrapped in performance-tracing session calls; they record
        // timings and do not touch ranking state.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView runs, because initViews dereferences
        // rankType.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            rankType = bundle.getString(POSITION_KEY);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment",container);
        // The recycler and the empty-state views are looked up before initViews, which uses them
        // immediately.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (LinearLayout) view.findViewById(R.id.llEmptyView);
        emptyIcon = (ImageView) view.findViewById(R.id.ivEmptyIcon);
        emptyText = (TextView) view.findViewById(R.id.tvEmptyText);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment");
        super.onResume();
        // Requests fresh data on every resume, so returning to the fragment reloads the ranking
        // instead of reusing the previous response.
        requestRankingData();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment");
    }

    private void initViews(View view) {
        emptyIcon.setImageResource(R.drawable.default_icon_ranking_none);
        emptyText.setText("目前还没排名哦");
        // Both lists are created once here and filled later by doHandler; the adapter built below
        // keeps this rankingList instance.
        rankingList = new ArrayList<>();
        topThree = new ArrayList<>();
        if(rankType.equals("family")) {
            typeFlag = "1";
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        // With pull refresh and load-more disabled, the list changes only through doHandler after
        // each resume request.
        recyclerView.setPullRefreshEnabled(false);
        // Adds a 20dp gap above the first ranked row, using the decoration defined below.
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(getContext(), 20.0F)));
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new NewRankingListAdapter(getContext(), R.layout.item_ranking_details_new, rankingList, rankType);
        // Only non-family types get the top-three header. It is bound before being added, so the
        // header fields already exist when doHandler calls bindTopThree.
        if(!rankType.equals("family")){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_ranking_header,(ViewGroup) view.findViewById(android.R.id.content),false);
            bindHeaderViews(v);
            recyclerView.addHeaderView(v);
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions are offset by the header rows added to the list
                if(!rankType.equals("family")) {
                    Intent intent4 = new Intent(getActivity(), FollewOrFansActivity.class);
                    Bundle bundle4 = new Bundle();
                    // Example: with a non-family result of ten entries, adapter position 2 maps to
                    // rankingList index 0, which is the fourth entry overall because the first
                    // three are shown in the header.
                    bundle4.putSerializable("userinfo", rankingList.get(position - 2).getUid());
                    intent4.putExtras(bundle4);
                    startActivity(intent4);
                }else{
                    Intent intent = new Intent(getActivity(),FragmentTransparentActivtiy.class);
                    intent.putExtra("FRAGMENTNAME", "FamilyAnchorListFragment");
                    // No ranking header exists for family, so the offset is one row and position 1
                    // maps to rankingList index 0. That entry's uid is sent as "fragmentData" to
                    // open the anchor list fragment inside the transparent host activity.
                    intent.putExtra("fragmentData", (rankingList.get(position-1)).getUid());
                    intent.putExtra("fragmentType", fragmentData);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * Caches the header's three slots: slot 1 shows topThree index 0, slot 2 index 1 and slot 3
     * index 2. The three containers send their clicks to this fragment's onClick.
     */
    private void bindHeaderViews(View v){
        firstAvatar = (ImageView)v.findViewById(R.id.headImgTop);
        secondAvatar = (ImageView)v.findViewById(R.id.headImgTop2);
        thirdAvatar = (ImageView)v.findViewById(R.id.headImgTop3);
        nickname1 = (TextView)v.findViewById(R.id.special_nickname);
        nickname2 = (TextView)v.findViewById(R.id.special_nickname2);
        nickname3 = (TextView)v.findViewById(R.id.special_nickname3);
        levelView1 = (RankLevelView) v.findViewById(R.id.special_icon_lv);
        levelView2 = (RankLevelView) v.findViewById(R.id.special_icon_lv2);
        levelView3 = (RankLevelView) v.findViewById(R.id.special_icon_lv3);
        content1 = (TextView) v.findViewById(R.id.special_content);
        content2 = (TextView) v.findViewById(R.id.special_content2);
        content3 = (TextView) v.findViewById(R.id.special_content3);
        container1 = (RelativeLayout) v.findViewById(R.id.special1);
        container2 = (RelativeLayout) v.findViewById(R.id.special2);
        container3 = (RelativeLayout) v.findViewById(R.id.special3);
        levelIcon1 = (ImageView) v.findViewById(R.id.iv_anchor_level);
        levelIcon2 = (ImageView) v.findViewById(R.id.iv_anchor_level2);
        levelIcon3 = (ImageView) v.findViewById(R.id.iv_anchor_level3);
        container1.setOnClickListener(this);
        container2.setOnClickListener(this);
        container3.setOnClickListener(this);
    }

    /**
     * Adds a gap above the row the click handler maps to rankingList index 0: adapter position 2,
     * or position 1 for the family type.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap size in pixels, already converted from dp by the caller in initViews.
         */
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only this one adapter position gets a top offset; every other row keeps the offsets
            // set by super.
            if (parent.getChildAdapterPosition(view) == (rankType.equals("family") ? 1 : 2)) {
                outRect.top = spacing;
            }
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Switches between the empty-state view and the recycler. Hiding the recycler also hides the
     * top-three header, since the header is a row of that list.
     */
    private void setEmptyVisible(boolean b){
        if(b){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Missing slots become INVISIBLE rather than GONE, so they keep their space in the header
     * layout. Each filled slot is set VISIBLE again because the containers are reused across
     * responses: a slot hidden by a short result must reappear when a later response fills it.
     * Example: a two-entry result hides container3 and fills containers 1 and 2.
     */
    private void bindTopThree(){
        if(topThree.size()<3){
            container3.setVisibility(View.INVISIBLE);
        }
        if(topThree.size()<2){
            container2.setVisibility(View.INVISIBLE);
        }
        if(topThree.size()<1){
            container1.setVisibility(View.INVISIBLE);
        }
        if(topThree.size()>=1){
            container1.setVisibility(View.VISIBLE);
            GlideHelper.loadAvatar(firstAvatar,topThree.get(0).getAvatar());
            nickname1.setText(topThree.get(0).getNickname());
            levelView1.setLevel(topThree.get(0).getLevel()+"");
            // Recharge and spend hide the star icon, while other types show it through
            // setAnchorLevelIcon. For recharge, the first slot shows fixed text and slots 2 and 3
            // show the formatted getDiff_numval value instead of getNumval.
            if(rankType.equals("recharge")){
                levelIcon1.setVisibility(View.GONE);
                content1.setText("第一名");
            }else if(rankType.equals("spend")){
                levelIcon1.setVisibility(View.GONE);
                content1.setText("幸运值:"+Utility.formatNumber(topThree.get(0).getNumval()));
            }else{
                setAnchorLevelIcon(levelIcon1,topThree.get(0).getStar());
                content1.setText("钻石:"+Utility.formatNumber(topThree.get(0).getNumval()));
            }
        }
        if(topThree.size()>=2){
            container2.setVisibility(View.VISIBLE);
            GlideHelper.loadAvatar(secondAvatar,topThree.get(1).getAvatar());
            nickname2.setText(topThree.get(1).getNickname());
            levelView2.setLevel(topThree.get(1).getLevel()+"");
            if(rankType.equals("recharge")){
                levelIcon2.setVisibility(View.GONE);
                content2.setText("距上一名:"+Utility.formatNumber(topThree.get(1).getDiff_numval()));
            }else if(rankType.equals("spend")){
                levelIcon2.setVisibility(View.GONE);
                content2.setText("幸运值:"+Utility.formatNumber(topThree.get(1).getNumval()));
            }else{
                setAnchorLevelIcon(levelIcon2,topThree.get(1).getStar());
                content2.setText("钻石:"+Utility.formatNumber(topThree.get(1).getNumval()));
            }
        }
        if(topThree.size()>=3){
            container3.setVisibility(View.VISIBLE);
            GlideHelper.loadAvatar(thirdAvatar,topThree.get(2).getAvatar());
            nickname3.setText(topThree.get(2).getNickname());
            levelView3.setLevel(topThree.get(2).getLevel()+"");
            if(rankType.equals("recharge")){
                levelIcon3.setVisibility(View.GONE);
                content3.setText("距上一名:"+Utility.formatNumber(topThree.get(2).getDiff_numval()));
            }else if(rankType.equals("spend")){
                levelIcon3.setVisibility(View.GONE);
                content3.setText("幸运值:"+Utility.formatNumber(topThree.get(2).getNumval()));
            }else{
                setAnchorLevelIcon(levelIcon3,topThree.get(2).getStar());
                content3.setText("钻石:"+Utility.formatNumber(topThree.get(2).getNumval()));
            }
        }
    }

    /**
     * Maps the star values "1" to "6" to their drawables, set as the view background, and hides
     * the icon with GONE for any other string. The icon is made visible first so that a previously
     * hidden icon reappears when a valid value arrives.
     */
    private void setAnchorLevelIcon(View icon,String level){
        icon.setVisibility(View.VISIBLE);
        switch (level){
            case "1":
                icon.setBackgroundResource(R.drawable.anchor_start_1);
                break;
            case "2":
                icon.setBackgroundResource(R.drawable.anchor_start_2);
                break;
            case "3":
                icon.setBackgroundResource(R.drawable.anchor_start_3);
                break;
            case "4":
                icon.setBackgroundResource(R.drawable.anchor_start_4);
                break;
            case "5":
                icon.setBackgroundResource(R.drawable.anchor_start_5);
                break;
            case "6":
                icon.setBackgroundResource(R.drawable.anchor_start_6);
                break;
            default:
                icon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 0x105://获取榜单数据
                // Parses the raw JSON response string into a list result of ranking models.
                CommonListResult<RankingListModel> result = (CommonListResult<RankingListModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonListResult<RankingListModel>>() {}.getType());
                // Both lists are cleared before refilling, so each response replaces the previous
                // one instead of appending to it. A null result or a non-success code falls
                // through to the else branch and shows the empty view. rankingList is also null
                // after onDestroyView, which sends a late response to that branch as well.
                if (rankingList != null && result != null && HttpFunction.isSuccess(result.code)) {
                    rankingList.clear();
                    topThree.clear();
                    setEmptyVisible(result.data.isEmpty());
                    if(!rankType.equals("family")) {
                        // Example: seven entries put entries 0 to 2 in topThree and entries 3 to 6
                        // in rankingList. Three or fewer entries all go to the header, leaving the
                        // list empty.
                        if (result.data.size() > 3) {
                            topThree.addAll(result.data.subList(0, 3));
                            rankingList.addAll(result.data.subList(3, result.data.size()));
                        } else {
                            topThree.addAll(result.data);
                        }
                        bindTopThree();
                    }else{
                        rankingList.addAll(result.data);
                    }
                } else {
                    setEmptyVisible(true);
                }
                // Runs on both success and failure so the adapter always reflects the cleared or
                // refilled list.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void requestRankingData() {
        // The user id and token come from the shared user manager, and typeFlag marks family
        // requests.
        HttpAction.getInstance().getRankingList(AppConfig.RANKING_LIST_URL, rankType, fragmentData, typeFlag, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The response is handed to the handler rather than applied here, and doHandler
                // does the parsing and view updates. The null check skips posting when no handler
                // exists.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(0x105, s).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // Each header slot opens the user screen for its matching topThree entry, passing that
        // entry's uid as the "userinfo" extra.
        switch (v.getId()){
            case R.id.special1:
                Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", topThree.get(0).getUid());
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.special2:
                Intent intent2 = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("userinfo",  topThree.get(1).getUid());
                intent2.putExtras(bundle2);
                startActivity(intent2);

                break;
            case R.id.special3:

                Intent intent3 = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("userinfo",  topThree.get(2).getUid());
                intent3.putExtras(bundle3);
                startActivity(intent3);

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        // After a one-second delay it clears the list and ends the refresh animation, without
        // requesting new data. The null check covers the list having been dropped by onDestroyView
        // before the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rankingList == null) {
                    return;
                }
                rankingList.clear();
                if (recyclerView != null) {
                    recyclerView.refreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onDestroyView() {
        // Drops the list reference, so doHandler and onRefresh see null and do not refill it.
        super.onDestroyView();
        if (rankingList != null) {
            rankingList = null;
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), RankingDetailsNewFragment.this.isVisible());
        super.onPause();
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.calrovel.live.fragment.RankingDetailsNewFragment");
    }
}
