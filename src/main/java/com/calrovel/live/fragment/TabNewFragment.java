/*
 * Shows one tab of live rooms in a pull-to-refresh grid, choosing the layout, adapter, headers and
 * request type from the position passed to newInstance. List requests go out through HttpAction,
 * and their replies come back through fragmentHandler into doHandler. Message 1 carries the
 * recommend list, 265 the main list and 261 a finished follow; doHandler applies each one to the
 * shared lists and notifies the adapters. On tab 0, recommendList fills the main grid and liveList
 * fills a horizontal header strip; on the other tabs liveList fills the grid. Each room entry sets
 * selectedLive and enterPending before verifyRoomEntry asks the server, and that reply clears the
 * flag and opens the viewer screen.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.LiveCornRecyclerAdapter;
import com.calrovel.live.adapter.LiveRecyclerAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.room.ViewerLiveActivity;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Handler.CommonDoHandler;
import com.calrovel.live.utils.SearchUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.utils.banner.GlideImageLoader;
import com.calrovel.live.room.dialog.FirstChargeDialog;
import com.calrovel.live.view.GridThreeItemDecoration;
import com.calrovel.live.view.GridTwoItemDecoration;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.bean.user.BannerModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.env.ConstantCacha;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own pull-to-refresh listener, as the handler target for fragmentHandler messages
 * and as the banner click listener. The tab position read from the arguments drives all per-tab
 * setup.
 */
public class TabNewFragment extends BaseLazyFragment implements XRecyclerView.LoadingListener,CommonDoHandler,OnBannerListener {
    /**
     * Argument key shared by newInstance and onCreate; onCreate falls back to 0 when the key is
     * absent.
     */
    private static final String POSITION_KEY = "position";

    private Banner banner;
    private ArrayList<String> bannerImages;
    private XRecyclerView recyclerView;//主要列表控件
    /**
     * Main list built from loadLiveList responses. It is the grid's data on tabs 1-3 and the
     * header strip's data on tab 0. onDestroyView sets it to null, so handler code checks it
     * before use.
     */
    private ArrayList<LiveModel> liveList;
    /**
     * Copy of the rooms from the latest list responses. It is posted as a sticky EventBus event
     * and handed to ViewerLiveActivity, so the viewer screen gets the same list. onDestroyView
     * does not null it.
     */
    private ArrayList<LiveModel> viewerLiveList;

    /**
     * Chooses in doHandler between refreshComplete with a reset of viewerLiveList, and
     * loadMoreComplete with appending. onResume and onRefresh set it to false before requesting
     * page 1.
     */
    private boolean isLoadMore = false;
    /**
     * Page requested by onResume and onRefresh, which both reset it to 1; the 261 follow handler
     * reuses it for its reload.
     */
    private int page = 1;
    private LiveRecyclerAdapter liveAdapter;

    private TextView emptyText;
    private TextView cornLiveNumText;

    /**
     * Next page index the server returned as npi for the recommend request. onResume and the 261
     * handler reload nextPage-1 to repeat the current page, while the refresh button loads
     * nextPage itself.
     */
    private int nextPage = 1;
    private LinearLayout emptyLayout;
    private LinearLayout refreshLayout;
    private LinearLayout cornEmptyLayout;
    private ImageView emptyIcon;
    private int tabPosition;
    /**
     * Type string sent to the live list API. setupRecyclerView overwrites it for tabs 0-3, and it
     * also decides the position shift in the click handlers.
     */
    private String tabType = "rm";

    /**
     * Room picked by the last click or random pick. verifyRoomEntry reads this field, not its
     * arguments, so it must be set before enterRoom or enterRoomByType is called.
     */
    private LiveModel selectedLive;//选择的直播间
    private ArrayList<BannerModel> bannerList;
    /**
     * Set true just before an entry request. enterRoom's null check and verifyRoomEntry's reply
     * clear it, so branches that test it ignore repeated taps while a request is in flight.
     */
    private boolean enterPending = false;//用于跳转roomAc之前的禁止按钮直接跳转
    /**
     * Filled by message 1, the "gxx" request for six rooms per page, and used as the grid data on
     * tab 0. onInfoClick and onFollowClick index into it.
     */
    private ArrayList<LiveModel> recommendList;
    private View headerView;
    private RecyclerView headerRecyclerView;
    private LiveCornRecyclerAdapter cornAdapter;
    public NBSTraceUnit nbsTraceUnit;

    private View clickedItemView;
    private MediaPlayer refreshPlayer;//刷新音效播放器
    /**
     * Page size for loadLiveList; loadRecommend sends its own size of 6.
     */
    private int pageSize = 200;
    /**
     * Stores the tab position in the arguments, so it survives fragment re-creation and is read
     * back in onCreate.
     */
    public static TabNewFragment newInstance(int position) {
        TabNewFragment fragment = new TabNewFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Reads the tab position before onCreateView runs, because setupRecyclerView switches on
        // it.
        Bundle args = getArguments();
        if (args != null) {
            tabPosition = args.getInt(POSITION_KEY, 0);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment", container);
        View view= inflater.inflate(R.layout.fragment_list, container, false);
        // Every list is created before setupRecyclerView, because the adapters are built over
        // these list objects and loadBanners' callback appends into bannerList and bannerImages.
        // Creating them later would leave the adapters holding null.
        liveList = new ArrayList<>();
        recommendList=new ArrayList<>();
        bannerList = new ArrayList<>();
        viewerLiveList = new ArrayList<>();
        bannerImages = new ArrayList<>();
        //实例化音乐文件播放
        refreshPlayer = MediaPlayer.create(getContext(), R.raw.refresh_video);
        recyclerView=view.findViewById(R.id.recyclerview);
        emptyLayout = view.findViewById(R.id.llEmptyView);
        emptyIcon = view.findViewById(R.id.ivEmptyIcon);
        emptyText = view.findViewById(R.id.tvEmptyText);
        setupRecyclerView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment");
        return view;
    }
    @Override
    public void onInvisible() {
        super.onInvisible();
    }
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment");
        super.onResume();
        // Only tab 1 creates a banner, so other tabs skip this. onPause stops the auto-play that
        // this restarts.
        if (banner != null) {
            banner.startAutoPlay();
        }
        // Each resume reloads page 1 of this tab's list. On tab 0 it also re-requests the
        // recommend page the user is on. Example: after a reply with npi 3, nextPage is 3 and page
        // 2 is requested again. With nextPage 1, page 1 is requested; with 0 or a negative value,
        // no recommend request is made.
        if (liveList != null) {
            isLoadMore = false;
            page = 1;
            loadLiveList(tabType, page);
        }
        if (tabPosition==0){
            if (recommendList != null) {
                if (nextPage >1) {
                    // nextPage是服务器返回的下次要请求的页码，所以当前请求的页码要减一
                    loadRecommend(nextPage-1);
                }else if (nextPage==1){
                    // 第一次请求为1
                    loadRecommend(1);
                }
            }
        }
        recyclerView.clearAnimation();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment");
    }
    /*加载推荐头部的关注列表*/
    private void loadRecommend(int page) {
        // Requests type "gxx" with six rooms per page and 0 as the fifth argument. The reply is
        // forwarded as message 1 to doHandler, which replaces recommendList and stores npi.
        HttpAction.getInstance().getLiveList(AppConfig.LIVE_LIST,
                "gxx",
                UserInfoManager.INSTANCE.getUserIdtoString(),
                6, 0,
                UserInfoManager.INSTANCE.getToken(), page,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // A null handler drops the reply instead of posting it.
                        if (fragmentHandler == null) {
                            return;
                        }
                        fragmentHandler.obtainMessage(1, response).sendToTarget();
                    }

                    @Override
                    public void onMapResult(Map<String, ?> result) {
                        super.onMapResult(result);
                    }
                });

    }
    /**
     * Handles the header's refresh button, which initCornHeader registers here, and otherwise
     * tries to enter selectedLive. The refresh branch loads nextPage, moving to the next recommend
     * page; a -1 is turned into 1 first.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId()==R.id.iv_recom_refersh)
        {
            refreshClicked = true;
            if (nextPage == -1) {
                // 第一次请求为1
                nextPage = 1;
            }
            loadRecommend(nextPage);
        }
        // refreshClicked is set by the refresh branch and checked before the entry branch, so the
        // refresh click itself never starts a room entry.
        if (refreshClicked) {
            // 如果刚刚点击了刷新按钮，什么也不做
        }
        else if (!enterPending && selectedLive != null) {
            // When room_password is "1", a dialog asks for input. Entry goes ahead only if the
            // input equals getAvRoomId(); otherwise a toast asks again, and cancelling the dialog
            // hides the loading indicator.
            if (selectedLive.getRoom_password().equals("1")){
             // 显示输入密码对话框
             final DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
             dialog.setTarget(0,selectedLive.getAvRoomId());
             dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                 @Override
                 public void onUnlocked(int position, String password) {
                     if (password.equals(selectedLive.getAvRoomId())) {
                         enterPending = true;
                         enterRoomByType(selectedLive, 1, 4,
                                 UserInfoManager.INSTANCE.getUserIdtoString(),2);
                     } else {
                         // 输入的房间号不正确
                         ToastUtils.show(getActivity(), "密码错误，请重新输入");
                     }
                 }
                 @Override
                 public void onCancelled() {
                     // 右上角关闭按钮点击之后，弹窗消失，进度条消失
                     LoadingDialog.dismissLoading();
                 }
             });
             // 显示输入密码对话框
             dialog.show(getChildFragmentManager(), "dialog");
         }else {
             // 没有房间密码，直接进入
             enterPending = true;
             enterRoom(selectedLive, 1, 4,
                     UserInfoManager.INSTANCE.getUserIdtoString(), null);
         }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Set true only by the refresh branch of onClick.
     */
    private boolean refreshClicked = false;
    /*处理handler的结果*/
    @Override
    public void doHandler(Message msg) {
        // Applies replies posted to fragmentHandler. Message 1 carries the recommend JSON, 265 the
        // main list JSON with the requested page in arg1, and 261 a host uid after a successful
        // follow. For 1 and 265, unparseable JSON or a non-success code leaves all state
        // unchanged.
        super.doHandler(msg);
        CommonListResult parseModel;
        switch (msg.what) {
            case 1:
                parseModel = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<LiveModel>>() {}.getType());
                if (parseModel != null) {
                    if (HttpFunction.isSuccess(parseModel.code)) {
                        if (recommendList != null) {
                            // Replaces instead of appending, so the tab 0 grid shows one recommend
                            // page at a time. liveAdapter is notified because on tab 0 it is built
                            // over recommendList.
                            recommendList.clear();
                            recommendList.addAll(parseModel.data);
                        }
                        // 记录下次要请求的页码
                        nextPage = parseModel.npi;
                        if (liveAdapter != null) {
                            liveAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 265:
                parseModel = (CommonListResult) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<LiveModel>>() {}.getType());
                if (parseModel != null) {
                    if (HttpFunction.isSuccess(parseModel.code)) {
                        // For tabs other than 1, page 1 clears the list and later pages append to
                        // it. Example: a page-1 reply with 10 rooms leaves 10, and a page-2 reply
                        // with 5 rooms makes 15.
                        if (msg.arg1 == 1) {
                            if (liveList != null) {
                                liveList.clear();
                            }
                        }
                        // On tab 1, the list is also cleared whenever isLoadMore is false,
                        // whatever the page.
                        if (tabPosition == 1) {
                            if (!isLoadMore) {
                                if (liveList != null) {
                                    liveList.clear();
                                }
                                if (liveList != null && parseModel != null)
                                    liveList.addAll(parseModel.data);
                            } else {
                                if (liveList != null) {
                                    liveList.addAll(parseModel.data);
                                }
                            }
                        } else {
                            if (liveList != null) {
                                liveList.addAll(parseModel.data);
                            }
                        }
                    /*根据获取的直播间列表长度来判断是否显示空的数据提示图标*/
                        if (liveList == null) {
                            break;
                        } else if (liveList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    /*如果是推荐页的直播间列表，需要再更新关注的列表头部*/
                        if (tabPosition == 0) {
                            if (liveList != null) {
                                if (liveList.size() == 0) {
                                    headerRecyclerView.setVisibility(View.GONE);
                                    cornEmptyLayout.setVisibility(View.VISIBLE);
                                    cornLiveNumText.setText("- 您关注的主播还未开播 -");
                                } else {
                                    cornEmptyLayout.setVisibility(View.GONE);
                                    headerRecyclerView.setVisibility(View.VISIBLE);
                                    cornLiveNumText.setText(String.format("- 您关注的主播有%s个在直播 -", String.valueOf(liveList.size())));
                                    if (cornAdapter != null) {
                                        cornAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        // viewerLiveList follows the same refresh-or-append rule. It is reposted
                        // as a sticky event after each successful reply, so later subscribers
                        // receive the latest copy.
                        if (recyclerView != null && viewerLiveList != null) {
                            if (!isLoadMore) {
                                recyclerView.refreshComplete();
                                viewerLiveList.clear();
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                            viewerLiveList.addAll(parseModel.data);
                            EventBus.getDefault().postSticky(viewerLiveList);
                        }
                        if (liveAdapter != null) {
                            liveAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        case 261:
            // Marks the followed host in the adapter, then reloads the current recommend page and
            // the "gz" list so the grid and the header strip both pick up the follow. Unlike
            // onResume, a nextPage of 0 or below falls back to page 1 here.
            String uid=(String) msg.obj;
            if (liveAdapter!=null){
                liveAdapter.setCurrentUid(uid);
                liveAdapter.notifyDataSetChanged();
            }
            if (nextPage > 1) {
                // nextPage是服务器返回的下次要请求的页码，所以当前请求的页码要减一
                loadRecommend(nextPage-1);
            }else if (nextPage<=1){
                // 第一次请求为1
                loadRecommend(1);
            }
            // 关注之后刷新关注列表
            loadLiveList("gz", page);
            break;
        }
    }

    /**
     * Opens the room at a clicked grid position on tabs 1-3. Tab 0 returns at once, since its grid
     * is backed by recommendList, which onInfoClick handles. The loading indicator is shown first.
     * It is hidden on a missing network, on the branch without a password, on dialog cancel, or by
     * the entry reply.
     */
    private void openRoomAt(int dataIndex, List<LiveModel> list, boolean exact) {
        if (tabPosition == 0) {
            return;
        }
        LoadingDialog.resetLoading(getActivity());
        if (!Utility.isNetworkConnected(getActivity())) {
            ToastUtils.show(getActivity(), "请检查网络状态");
            LoadingDialog.dismissLoading();
            return;
        }
        int targetIndex;
        // Turns the adapter position into a list index: one less on "xx" and "cy", two less
        // otherwise, never below 0. Example: position 3 on "rm" gives index 1, and position 1
        // gives 0. Passing exact as true skips the shift.
        if (tabType.equals("xx") || tabType.equals("cy")) {
            targetIndex = dataIndex - 1;
        } else {
            targetIndex = dataIndex - 2;
            if (targetIndex < 0) {
                targetIndex = 0;
            }
        }
        if (exact) {
            targetIndex = dataIndex;
        }
        if (targetIndex < 0) {
            targetIndex = 0;
        }
        // 如果有密码状态需要输入密码
        if (list.get(targetIndex).getRoom_password() != null && list.get(targetIndex).getRoom_password().equals("1")) {
            // 显示输入密码对话框
            final DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
            // Not cancelable, so only the dialog's unlock or cancel callbacks end it.
            dialog.setCancelable(false);
            dialog.setTarget(targetIndex,list.get(targetIndex).getAvRoomId());
            dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                @Override
                public void onUnlocked(int position, String password) {
                    // position is the index given to setTarget, so it names the same room as
                    // targetIndex.
                    selectedLive = list.get(position);
                    if (password.equals(selectedLive.getAvRoomId())) {
                        if (!enterPending) {
                            enterPending = true;
                            enterRoom(selectedLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString(), null);
                        }
                    } else {
                        ToastUtils.show(getActivity(), "密码错误，请重新输入");
                    }
                }
                @Override
                public void onCancelled() {
                    // 右上角关闭按钮点击之后，弹窗消失，进度条消失
                    LoadingDialog.dismissLoading();
                }
            });
            // 显示输入密码对话框
            dialog.show(getChildFragmentManager(), "dialog");
        } else {
            // 没有房间密码，直接进入
            LoadingDialog.dismissLoading();
            selectedLive = list.get(targetIndex);
            // When isXBCharge is set and isReCharge is not, clicks at raw positions 2 and 3 (not
            // the shifted index) show FirstChargeDialog instead of entering. The loading indicator
            // is already hidden on this branch.
            if (ConstantCacha.isXBCharge && !ConstantCacha.isReCharge) {
                if (dataIndex == 2 || dataIndex == 3) {
                    FirstChargeDialog dialog = new FirstChargeDialog();
                    dialog.show(getFragmentManager());
                } else if (!enterPending) {
                    enterPending = true;
                    enterRoom(selectedLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString(), null);
                }
            } else if (!enterPending) {
                enterPending = true;
                enterRoom(selectedLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString(), null);
            }
        }
    }
    /**
     * Builds the adapter and grid for each tab. Tab 0 gets a three-column grid over recommendList
     * plus the header strip, tab 1 two columns over liveList with a banner header, tab 2 three
     * columns and tab 3 two columns. Only positions 0-3 create liveAdapter, which the lines after
     * the switch require.
     */
    private void setupRecyclerView(View view) {
        switch (tabPosition) {
            case 0://关注
                tabType = "gz";
                liveAdapter=new LiveRecyclerAdapter(getContext(),R.layout.item_live_new_tuijian,recommendList,"gxx");
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                // 添加头部关注列表布局
                View cornHeader= LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_corn_header_new, (ViewGroup) view.findViewById(android.R.id.content),false);
                initCornHeader(cornHeader);
                recyclerView.addHeaderView(cornHeader);
                break;
            case 1://热门
                tabType = "rm";
                emptyIcon.setImageResource(R.drawable.default_icon_live_none);
                emptyText.setText("尚未有主播开播哦");
                liveAdapter=new LiveRecyclerAdapter(getContext(),R.layout.item_live_remen,liveList,tabType);
                GridLayoutManager layoutManagers = new GridLayoutManager(getContext(), 2);
                layoutManagers.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManagers);
                recyclerView.addItemDecoration(new GridTwoItemDecoration());
                // 添加头部轮播图布局
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_rm_header, (ViewGroup) view.findViewById(android.R.id.content),true);
                // The banner field is set before loadBanners starts, so the response callback
                // finds it; setupBanner then starts it from that callback.
                banner = (Banner) headerView.findViewById(R.id.ivBanner);
                loadBanners();
                recyclerView.addHeaderView(headerView);
                break;
            case 2://新星
                tabType = "xx";
                emptyIcon.setImageResource(R.drawable.default_icon_live_none);
                emptyText.setText("尚未有主播开播哦");
                liveAdapter=new LiveRecyclerAdapter(getContext(),R.layout.item_live_xinxing,liveList,tabType);
                GridLayoutManager layoutManagerx = new GridLayoutManager(getContext(), 3);
                layoutManagerx.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManagerx);
                recyclerView.addItemDecoration(new GridThreeItemDecoration());
                break;
            case 3://才艺
                tabType = "cy";
                liveAdapter=new LiveRecyclerAdapter(getContext(),R.layout.item_live_caiyi,liveList,tabType);
                GridLayoutManager layoutManagercy = new GridLayoutManager(getContext(), 2);
                layoutManagercy.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManagercy);
                break;
        }

        recyclerView.setLoadingListener(this);
        // Load-more is off and only pull refresh stays on. List requests therefore come from
        // onResume, onRefresh and the follow handler, each for the page field.
        recyclerView.setLoadingMoreEnabled(false);//禁用默认到达底部自动加载更多
        recyclerView.setPullRefreshEnabled(true);//自定义设置下拉刷新
        recyclerView.setAdapter(liveAdapter);
        liveAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                clickedItemView = view;
                // Clicks always index liveList; on tab 0, openRoomAt returns before using it.
                openRoomAt(position, liveList, false);
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // onInfoClick and onFollowClick shift the position like openRoomAt (one for "xx", two
        // otherwise, never below 0). They index recommendList instead of liveList. Info clicks
        // pass type 2 to enterRoomByType.
        liveAdapter.setOnClickInfoListener(new LiveRecyclerAdapter.onClickInfoListener() {
            @Override
            public void onInfoClick(int position) {
                //当且仅当网络请求成功的时候才能取消加载框
                LoadingDialog.resetLoading(getActivity());
                int i;
                if (!Utility.isNetworkConnected(getActivity())) {
                    ToastUtils.show(getActivity(), "请检查网络状态");
                    LoadingDialog.dismissLoading();
                    return;
                }
                if (tabType.equals("xx")) {
                    i = position-1
                    ;
                } else {
                    i = position - 2;
                    if (i < 0) {
                        i = 0;
                    }
                }
                if (i < 0) {
                    i = 0;
                }
                /*如果有密码状态需要输入密码*/
                if (recommendList.get(i).getRoom_password() != null
                        && recommendList.get(i).getRoom_password().equals("1")) {
                        // 显示输入密码对话框
                        final DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
                        dialog.setTarget(i,recommendList.get(i).getAvRoomId());
                        dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                            @Override
                            public void onUnlocked(int position, String password) {
                                selectedLive=recommendList.get(position);
                                if (password.equals(selectedLive.getAvRoomId())) {
                                    if (!enterPending) {
                                        enterPending = true;
                                        enterRoomByType(selectedLive, 1, 4,
                                         UserInfoManager.INSTANCE.getUserIdtoString(),2);
                                    }
                                } else {
                                    // 输入的房间号不正确
                                    ToastUtils.show(getActivity(), "密码错误，请重新输入");
                                }
                            }
                            @Override
                            public void onCancelled() {
                                // 右上角关闭按钮点击之后，弹窗消失，进度条消失
                                LoadingDialog.dismissLoading();
                            }
                        });
                        // 显示输入密码对话框
                        dialog.show(getChildFragmentManager(), "dialog");
                } else {
                    // 没有房间密码，直接进入
                    selectedLive=recommendList.get(i);
                    if (!enterPending) {
                        enterPending = true;
                        enterRoomByType(selectedLive, 1, 4,
                                UserInfoManager.INSTANCE.getUserIdtoString(),2);
                    }
                }
            }
            @Override
            public void onFollowClick(int position) {
                if (!Utility.isNetworkConnected(getActivity())) {
                    ToastUtils.show(getActivity(), "请检查网络状态");
                    return;
                }
                int i;
                if (tabType.equals("xx")) {
                    i = position-1
                    ;
                } else {
                    i = position - 2;
                    if (i < 0) {
                        i = 0;
                    }
                }
                if (i<0){
                    i=0;
                }
                // Copied to a final local so the callback can read the same index after the
                // request completes.
                final int finalI = i;
                HttpAction.getInstance().follow(AppConfig.FOLLOW,
                        "follow",
                        recommendList.get(i).getHost().getUid(),
                        "",
                        UserInfoManager.INSTANCE.getUserIdtoString(),
                        UserInfoManager.INSTANCE.getToken(),
                        new HttpBusinessCallback() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // 如果关注成功，刷新主播列表
                                CommonParseModel model = JsonUtil.getInstance().fromJson(response,
                                        CommonParseModel.class);
                                if (model != null) {
                                    // isAdded skips a reply that arrives after the fragment is
                                    // detached. The host uid is sent as message 261, so doHandler
                                    // updates the adapter and reloads both lists.
                                    if (isAdded()) {
                                        if (HttpFunction.isSuccess(model.code)) {
                                            if (fragmentHandler != null) {
                                                fragmentHandler.obtainMessage(261, recommendList.get(finalI).getHost().getUid()).sendToTarget();
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        });
    }
    /*初始化头部布局关注界面*/
    private void initCornHeader(View cornHeader) {
        // Wires the horizontal strip over liveList and routes the refresh button to onClick.
        // Message 265 later toggles cornEmptyLayout and cornLiveNumText. Only tab 0 calls this.
        cornLiveNumText = (TextView)cornHeader. findViewById(R.id.tv_corn_live_num);
        refreshLayout=(LinearLayout) cornHeader.findViewById(R.id.iv_recom_refersh);
        cornAdapter=new LiveCornRecyclerAdapter(getContext(),R.layout.item_live_guanzhu,liveList);
        headerRecyclerView=(RecyclerView)cornHeader.findViewById(R.id.header_recyclerview);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerRecyclerView.setLayoutManager(linearLayoutManager);
        headerRecyclerView.setAdapter(cornAdapter);
        cornEmptyLayout= (LinearLayout) cornHeader.findViewById(R.id.ll_corn_bg);
        refreshLayout.setOnClickListener(this);//设置刷新的监听
        // Strip clicks use position directly as the liveList index with no shift, and pass type 1
        // to enterRoomByType.
        cornAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                //当且仅当网络请求成功的时候才能取消加载框
                LoadingDialog.resetLoading(getActivity());
                if (!Utility.isNetworkConnected(getActivity())) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.show(getActivity(), "请检查网络状态");
                    return;
                }
                if (tabType.equals("xx")) {
                    int i = position-1;
                }
                /*如果有密码状态需要输入密码*/
                if (liveList.get(position).getRoom_password() != null
                        && liveList.get(position).getRoom_password().equals("1")) {
                        final DeblockingFragmentDialog dialog = new DeblockingFragmentDialog();
                        dialog.setTarget(position,liveList.get(position).getAvRoomId());
                        dialog.setListener(new DeblockingFragmentDialog.DeblockingDialogListener() {
                            @Override
                            public void onUnlocked(int position, String password) {
                                selectedLive= liveList.get(position);
                                if (password.equals(selectedLive.getAvRoomId())) {
                                    if (!enterPending) {
                                        enterPending = true;
                                        enterRoomByType(selectedLive, 1, 4,
                                         UserInfoManager.INSTANCE.getUserIdtoString(),1);
                                    }
                                } else {
                                    // 输入的房间号不正确
                                    ToastUtils.show(getActivity(), "密码错误，请重新输入");
                                }
                            }
                            @Override
                            public void onCancelled() {
                                // 右上角关闭按钮点击之后，弹窗消失，进度条消失
                                LoadingDialog.dismissLoading();
                            }
                        });
                        // 显示输入密码对话框
                        dialog.show(getChildFragmentManager(), "dialog");
                } else {
                    selectedLive=liveList.get(position);
                    if (!enterPending) {
                        enterPending = true;
                        enterRoomByType(selectedLive, 1, 4,
                                UserInfoManager.INSTANCE.getUserIdtoString(),1);
                    }
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
    private void setupBanner() {
        // Starts the banner over bannerImages with 5000 ms between slides and this fragment as the
        // click listener. On tabs without a banner it does nothing.
        if (banner != null) {
            // 设置图片加载器
            banner.setImages(bannerImages).setImageLoader(new GlideImageLoader()).setBannerStyle(0).setDelayTime(5000).setOnBannerListener(this).start();
        }
    }
    /**
     * Checks that the model has a host uid; if not, it clears enterPending and the loading
     * indicator. Otherwise it verifies entry with isGxx false and the given source string. The
     * model argument is only null-checked, because verifyRoomEntry works on selectedLive.
     */
    public void enterRoom(LiveModel liveModel, final int checkNetWork, int fromType,
                          final String uid, String type) {
        if (liveModel == null || liveModel.getHost() == null || liveModel.getHost().getUid() == null) {
            enterPending = false;
            LoadingDialog.dismissLoading();
            return;
        }
        verifyRoomEntry(checkNetWork,fromType,uid,false,0,type);
    }
    /**
     * Same check as enterRoom, but verifies with isGxx true, the int type and a null source.
     */
    public void enterRoomByType(LiveModel liveModel, final int checkNetWork, int fromType,
                          final String uid, int type) {
        if (liveModel == null || liveModel.getHost() == null || liveModel.getHost().getUid() == null) {
            enterPending = false;
            LoadingDialog.dismissLoading();
            return;
        }
        verifyRoomEntry(checkNetWork,fromType,uid,true,type,null);
    }
    private void verifyRoomEntry(final int checkNetWork,int fromType, final String uid,final boolean isGxx,final int type,final String source) {
        // Asks the enter-room endpoint about selectedLive's host. A success reply runs on the UI
        // thread: it clears enterPending and hides loading, and then shows the server message if
        // the code is not a success. A failure reply only clears the flag and the loading
        // indicator.
        HttpAction.getInstance().checkEnterRoom(AppConfig.ENTER_ROOM, 0,selectedLive.getHost().getUid(), selectedLive.getHost().getUid(),
                UserInfoManager.INSTANCE.getToken(),
                checkNetWork, fromType, uid, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterPending = false;
                                    LoadingDialog.dismissLoading();
                                    DebugLogs.log("response" + response);
                                    CommonListResult<MangerModel> model = (CommonListResult<MangerModel>) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonListResult<MangerModel>>() {
                                    }.getType());
                                    if (model == null) {
                                        return;
                                    }
                                    if (HttpFunction.isSuccess(model.code)) {
                                        if (checkNetWork == 1) {
                                            // Every caller passes checkNetWork 1. A countNum of 0
                                            // lets the user in, and any other count shows the
                                            // CommDialog refusing entry. Each isGxx/type branch
                                            // makes the same startToViewerLive call with the
                                            // shared viewerLiveList and the source, which is null
                                            // when the request came through enterRoomByType.
                                            if (model.countNum==0){
                                                selectedLive.setShow(false);
                                                if (isGxx){
                                                   if (type==2){
                                                       ViewerLiveActivity.startToViewerLive(getActivity(), selectedLive,viewerLiveList,source);
                                                   }else {
                                                       ViewerLiveActivity.startToViewerLive(getActivity(),selectedLive,viewerLiveList,source);
                                                   }
                                                }else {
                                                    ViewerLiveActivity.startToViewerLive(getActivity(), selectedLive,viewerLiveList,source);
                                                }
                                                // Records the host uid through SearchUtils.addBrowse
                                                // after the viewer screen is started.
                                                SearchUtils.addBrowse(getContext(),selectedLive.getHost().getUid());
                                            }else {
                                               new CommDialog().CommDialog(getActivity(),"禁止进入","您已经被该房间列入黑名单了!",true,R.color.main_red,"确认","",null);
                                            }
                                        }
                                    } else {
                                        ToastUtils.show(getActivity(), model.message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> map) {
                        super.onFailure(map);
                        enterPending = false;
                        LoadingDialog.dismissLoading();
                    }
                });
    }

    @Override
    public void onLoadMore() {

    }
    // banner点击事件
    @Override
    public void OnBannerClick(int position) {
        //当banner被点击的时候触发
        WebTransportModel webModel = new WebTransportModel();
        // position indexes bannerList, which lines up with bannerImages because loadBanners adds
        // one image per banner, in order, into lists created empty in onCreateView. An empty href
        // opens nothing.
        webModel.url = bannerList.get(position).getHref();
        webModel.title = bannerList.get(position).getTitle();
        if (!webModel.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", webModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    private void loadBanners() {
        // Appends the banners and their image URLs, then shows and starts the banner; an empty
        // reply list hides it instead. Replies after detach are dropped. Both lists are appended,
        // not replaced, which fits the single call per view from setupRecyclerView.
        HttpAction.getInstance().getBanners(AppConfig.BANNER_LIST, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(),
                AppConfig.appChannel, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        if (!isAdded() || getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonListResult model = (CommonListResult) JsonUtil.getInstance().fromJson(response, new TypeToken<CommonListResult<BannerModel>>() {
                                }.getType());
                                if (model != null) {
                                    if (HttpFunction.isSuccess(model.code)) {
                                        if (!model.data.isEmpty()) {
                                            if (bannerList != null) {
                                                bannerList.addAll(model.data);
                                            }
                                            if (bannerImages != null && bannerList != null) {
                                                for (int i = 0; i < bannerList.size(); i++) {
                                                    bannerImages.add(bannerList.get(i).getImg());
                                                }
                                            }
                                            if (banner != null) {
                                                banner.setVisibility(View.VISIBLE);
                                            }
                                            setupBanner();
                                        } else {
                                            if (banner != null) {
                                                banner.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    }
                });

    }
    private void loadLiveList(String tabType, final int page) {
        // Requests one page of pageSize rooms for the given type. The fifth argument is 1 for
        // every type except "cy", which gets 0. The page travels in arg1 of message 265, so
        // doHandler can clear the list for page 1.
        boolean sex = !tabType.equals("cy");
        HttpAction.getInstance().getLiveList(AppConfig.LIVE_LIST, tabType, UserInfoManager.INSTANCE.getUserIdtoString(),
                pageSize, sex ? 1 : 0, UserInfoManager.INSTANCE.getToken(), page,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        if (fragmentHandler == null) {
                            return;
                        }
                        fragmentHandler.obtainMessage(265, page, 0, response).sendToTarget();
                    }
                });
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),
                isVisible());
        super.onPause();
        // Stops banner auto-play while the fragment is paused; onResume restarts it.
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }
    @Override
    public void onDestroyView() {
        // Drops the lists and frees the sound player. Late replies then find null lists and skip
        // their updates, which is why doHandler checks each list.
        super.onDestroyView();
        if (liveList != null) {
            liveList.clear();
            liveList = null;
        }
        if (recommendList != null) {
            recommendList.clear();
            recommendList = null;
        }
        if (bannerList != null) {
            bannerList.clear();
            bannerList = null;
        }
        if (refreshPlayer != null) {
            refreshPlayer.stop();
            refreshPlayer.release();
            refreshPlayer = null;
        }
    }
    @Override
    public void onRefresh() {
        // Waits 1000 ms on fragmentHandler before reloading. With no network it ends the refresh
        // spinner at once. Otherwise it resets to page 1, reloads the list (and recommend page 1
        // for "gz") and plays the refresh sound.
        if (fragmentHandler == null) {
            return;
        }
        fragmentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utility.isNetworkConnected(getActivity())) {
                    ToastUtils.show(getActivity(), "请检查网络状态");
                    recyclerView.refreshComplete();
                    return;
                }
                isLoadMore = false;
                page = 1;
                loadLiveList(tabType, page);
                if (tabType.equals("gz")) {
                    loadRecommend(page);
                }
                // 启动播放器
                if (refreshPlayer != null) {
                    refreshPlayer.start();
                    refreshPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }
            }
        }, 1000);

    }
    /**
     * Picks a random room from the first six of liveList, or from all of them when there are
     * fewer, and enters it unless an entry is pending. Example: with 10 rooms the index is 0-5;
     * with 4 rooms it is 0-3. A null or empty list does nothing.
     */
    public void enterRandomLive(String source) {
        if (liveList != null && !liveList.isEmpty()) {
            if (liveList.size() > 6) {
                // 默认从前六个直播间中随机选择
                selectedLive = liveList.subList(0, 6).get(new Random().nextInt(6));
            } else {
                selectedLive = liveList.subList(0, liveList.size()).get(new Random().nextInt(liveList.size()));
            }
            if (!enterPending) {
                enterPending = true;
                enterRoom(selectedLive, 1, 4, UserInfoManager.INSTANCE.getUserIdtoString(),source);
            }
        }
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calrovel.live.fragment.TabNewFragment");
    }
}
