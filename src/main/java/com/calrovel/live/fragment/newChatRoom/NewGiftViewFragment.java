/*
 * Builds the live-room gift panel. It shows a ViewPager of four-column gift grids with a dot
 * indicator, two tab labels, coin and diamond balances, and buttons that open web pages for
 * recharge, coin exchange, daily rewards and nobility. initGiftPages splits the static gift lists
 * held on App into pages and records each category's page count and first page, which the click
 * and page listeners use to map a pager page back to a list index. Sending runs sendGift, then
 * checkVipAndSend, then doSendGift, which restarts the combo countdown and hands the gift to the
 * parent RoomFragment's presenter. handleGiftResponse then counts the combo, stores the remaining
 * coins and posts message 276 so doHandler plays the animation. The combo state (isCounting,
 * firstCombo, comboCount, randomFlag) is shared by the send path, the response handler and
 * GiftTimeCount, and resetCombo or the timer's onFinish clears it.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.NewGridViewAdapter;
import com.calrovel.live.adapter.NewViewPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.BaseLazyFragment;
import com.calrovel.live.fragment.redpacket.SendReaPacketFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.BoxBean;
import com.galmeto.base.bean.MyCapitalModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.utils.Utility;
import com.calrovel.live.view.CircleProgressBarView;
import com.galmeto.base.bean.GiftAnimationModel;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 直播间礼物条fragment类
 *聊天室里点击送礼物的view
 */
public class NewGiftViewFragment extends BaseLazyFragment {

    private NewViewPagerAdapter pagerAdapter;

    View giftClickView;
    ImageView nobilityDredgeView;
    ViewPager giftViewPager;
    LinearLayout dotLayout;
    TextView rechargeButton;
    TextView coinsText;
    TextView diamondNumText;
    ImageView dayWardsView;
    TextView sendGiftButton;
    RelativeLayout giftViewLayout;
    TextView timeCountText;
    CircleProgressBarView circleProgressBar;
    TextView giftConsText;
    RelativeLayout timeCountLayout;
    ImageView comboNumImage;
    TextView giftNameText;
    ImageView creditImage;
    ImageView exchangeDiamondImage;
    public NBSTraceUnit traceUnit;

    private TextView giftTab;
    private TextView giftTab2;

    private LiveModel liveModel;
    private NewChatRoomInterface chatRoomInterface;
    private IGiftViewFragment giftViewListener;

    private String hostName;
    private String senderId;
    /**
     * True from each send until the countdown finishes. It decides whether handleGiftResponse adds
     * to the current combo and whether hiding the panel shows the countdown layout.
     */
    private boolean isCounting;
    /**
     * Set by showGiftPanel and by the first gift click. It is passed to sendGift as the count
     * argument, so it must parse as an integer, and it names the combo image asset
     * "medal/gift_num_<giftId>.png".
     */
    private String giftId;
    /**
     * Index of the pager page being shown. onPageSelected and selectTab update it, and onItemClick
     * and refreshSelection read it.
     */
    private int currentPage = 0;
    /**
     * Index into the whole category list, not into the page. For example, item 2 on the second
     * luck page is index 10.
     */
    private int selectedPosition;
    /**
     * While false, the next onGiftClick records the gift and resets the combo. onItemClick sets it
     * back to false after each tap.
     */
    private boolean hasSelectedGift = false;
    private GiftModel selectedGift;
    private int countdownDuration = 5000;
    /**
     * The timer is built at construction, and again when the view is recreated, from 5000 ms with 100 ms ticks. Changing
     * countdownDuration later does not change this timer's length.
     */
    private GiftTimeCount countTimer = new GiftTimeCount(countdownDuration, 100L);
    private Animation clickAnimation;
    /**
     * Combo total passed to the animation model. handleGiftResponse and resetCombo write it, and
     * GiftTimeCount.onFinish sets it to 0.
     */
    private volatile int comboCount = 1;
    /**
     * When true, the next successful response starts comboCount from that send's count instead of
     * adding to it, and doSendGift draws a new randomFlag.
     */
    private boolean firstCombo = true;
    /**
     * Holds 0 or 1, drawn once at the start of each combo and passed to makeGiftAnimationModel. It
     * starts at 1 until the first draw.
     */
    private int randomFlag = 1;
    private Random random = new Random();
    /**
     * Set by doSendGift to whether the receiver id equals the host's uid, then forwarded to the
     * presenter.
     */
    private boolean isSelfGift = true;
    private List<RecyclerView> gridViews;
    /**
     * Only fillPropList appends to this list, and nothing clears it, so repeated calls add
     * duplicate entries.
     */
    private List<BoxBean.DataBean.PropBean> propList = new ArrayList<>();
    /**
     * Stays true until the first gift click. While it is true, onGiftClick skips the VIP toast and
     * the red-packet dialog.
     */
    private boolean noGiftSelected = true;
    /**
     * Equals luckPages + luxuriousPages. It is both the number of grid pages built and the number
     * of indicator dots.
     */
    private int totalPages;
    private int luckPages;//幸运礼物总页数
    private int luxuriousPages;//豪华礼物总页数
    private int memberPages;//会员礼物总页数
    private int specialPages;//特殊礼物总页数
    private int luckStartPage;//幸运礼物第一页
    private int luxuriousStartPage;//豪华礼物第一页
    private int memberStartPage;//会员礼物第一页
    private int specialStartPage;//特殊礼物第一页
    /**
     * Page whose dot is currently highlighted. onPageSelected uses it to turn the old dot off
     * before marking the new one.
     */
    private int lastDotPage = 0;
    /**
     * Items per page: two rows of the four-column grid. initGiftPages divides by the literal 8
     * when counting pages, so that value and this field must stay equal.
     */
    private int pageSize = 8;//每个页面显示的个数

    /**
     * These counters advance once per page built in initGiftPages and give the start of the next
     * subList in each category. Nothing resets them, so they are only valid for a single
     * initGiftPages run.
     */
    private int luckPageIndex = 0;//幸运礼物已分页数
    private int luxuriousPageIndex = 0;//豪华礼物已分页数
    private int memberPageIndex = 0;//会员礼物已分页数
    private int specialPageIndex = 0;//特殊礼物已分页数

    /**
     * The in-category page number of the page being built, passed to its NewGridViewAdapter.
     */
    private int pageIndex = 0;
    /**
     * The category list that onItemClick last resolved a tap against.
     */
    private ArrayList<GiftModel> currentGiftList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracing begin and end calls wrap the body so the view-creation time is recorded. The end
        // call must stay just before the return.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_gift_view_new, container, false);
        giftClickView = rootView.findViewById(R.id.giftViewOnClick);
        nobilityDredgeView = rootView.findViewById(R.id.tv_nobility_dredge);//贵族
        giftViewPager = rootView.findViewById(R.id.viewpager);
        dotLayout = rootView.findViewById(R.id.ll_dot);
        rechargeButton = rootView.findViewById(R.id.btnRecharge);
        coinsText = rootView.findViewById(R.id.strCoins);
        diamondNumText = rootView.findViewById(R.id.tvDiamondNum);
        dayWardsView = rootView.findViewById(R.id.ivDayWards);
        sendGiftButton = rootView.findViewById(R.id.btnSendGift);
        giftViewLayout = rootView.findViewById(R.id.giftView);
        timeCountText = rootView.findViewById(R.id.timeCount);
        circleProgressBar = rootView.findViewById(R.id.circleProgressBar);
        giftConsText = rootView.findViewById(R.id.tv_gift_cons);
        timeCountLayout = rootView.findViewById(R.id.layoutTimeCount2);
        comboNumImage = rootView.findViewById(R.id.iv_combo_num);
        giftNameText = rootView.findViewById(R.id.tv_gift_name);
        creditImage = rootView.findViewById(R.id.iv_giftview_credit);
        exchangeDiamondImage = rootView.findViewById(R.id.btnExchangeDiamond);

        giftTab = rootView.findViewById(R.id.rb_giftview_gift);
        giftTab2 = rootView.findViewById(R.id.rb_giftview_gift2);

        // The fragment must be created with arguments holding the LiveModel under "data" and the
        // receiver id under "SenderId". getArguments() is dereferenced without a null check.
        Bundle arguments = getArguments();
        liveModel = arguments.getParcelable("data");
        senderId = arguments.getString("SenderId");
        // hostName is only filled when a LiveModel was passed. Otherwise it stays null until
        // setLiveModel or showGiftPanel sets it.
        if (liveModel != null) {
            hostName = liveModel.getHost().getUsername();
        }

        // initGiftPages writes to coinsText, giftViewPager and dotLayout, so it must run after all
        // the findViewById lookups above.
        initGiftPages();
        loadClickAnimation();
        // onDestroyView nulls the timer, so a recreated view builds a fresh one here.
        if (countTimer == null) {
            countTimer = new GiftTimeCount(countdownDuration, 100L);
        }
        // Every clickable view routes to this fragment's onClick, which switches on the view id.
        bindClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment");
        return rootView;
    }

    /**
     * 遍历 并填充造属性PropBean
     */
    public  <T> void fillPropList(List<T> propLists){
        for (T item: propLists) {
            try {
                BoxBean.DataBean.PropBean propBean=new BoxBean.DataBean.PropBean();
                // 拿到Field

                Field pididId = item.getClass().getDeclaredField("pid");
                pididId.setAccessible(true);
                Field priidId = item.getClass().getDeclaredField("prid");
                priidId.setAccessible(true);
                Field cateidId = item.getClass().getDeclaredField("cateid");
                cateidId.setAccessible(true);
                Field propId = item.getClass().getDeclaredField("prop");
                propId.setAccessible(true);
                Field imgId = item.getClass().getDeclaredField("img");
                imgId.setAccessible(true);
                Field subImgId = item.getClass().getDeclaredField("sub_img");
                subImgId.setAccessible(true);
                Field desctxtId = item.getClass().getDeclaredField("desctxt");
                desctxtId.setAccessible(true);
                Field numId = item.getClass().getDeclaredField("num");
                numId.setAccessible(true);
                Field newerId = item.getClass().getDeclaredField("newer");
                newerId.setAccessible(true);
                Field is_usedId = item.getClass().getDeclaredField("is_used");
                is_usedId.setAccessible(true);
                // 设置属性值
                propBean.setCateid((String)cateidId.get(item));
                propBean.setDesctxt((String)desctxtId.get(item));
                propBean.setImg((String)imgId.get(item));
                propBean.setIs_used((String)is_usedId.get(item));
                propBean.setNewer((String)newerId.get(item));
                propBean.setPid((String)pididId.get(item));
                propBean.setPrid((String)priidId.get(item));
                propBean.setSub_img((String)subImgId.get(item));
                propBean.setNum((String)numId.get(item));
                propBean.setProp((String)propId.get(item));
                propList.add(propBean);


            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }

    private void loadClickAnimation() {
        clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_click_scale_anim);
    }

    private void initGiftPages() {

        // An empty list still gets one page so its tab has a grid to show. For example, 17 gifts
        // gives ceil(17 / 8.0) = 3 pages, and 0 gifts gives 1.
        luckPages = (App.lucklist.size() == 0) ? 1 : (int) Math.ceil(App.lucklist.size() * 1.0 / 8);
        luxuriousPages = (App.luxuriouslist.size() == 0) ? 1 : (int) Math.ceil(App.luxuriouslist.size() * 1.0 / 8);
        totalPages = luckPages + luxuriousPages ;

        // Luck pages come first and luxurious pages follow directly, so luxurious page n sits at
        // pager index luckPages + n.
        luckStartPage = 0;
        luxuriousStartPage = luckPages;

        gridViews = new ArrayList<>();
        List<GiftModel> gifts = new ArrayList<>();
        // Requires the user info to be loaded, since getCoin() is read without a null check.
        coinsText.setText(String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin())));

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Builds one RecyclerView per page, each with its own adapter, in pager order.
        for (int pageIndex = 0; pageIndex < totalPages; ++pageIndex) {
            RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.new_gridview, giftViewPager, false);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The end of the subList is the list size on the last page and pageSize * (index + 1)
            // on other pages. For example, with 17 gifts on page index 2, 17 <= 24, so the end is
            // 16 + (17 - 16) = 17 and the page holds item 16 only. With index 0 the end is 8.
            // subList returns a view backed by App.lucklist.
            if (pageIndex <= luckPages - 1) {
                this.pageIndex = luckPageIndex;
                // An empty category passes the empty list itself, so its single page shows no
                // items.
                if (App.lucklist.size() == 0) {
                    gifts = App.lucklist;
                } else {
                    gifts = App.lucklist.subList(pageSize * luckPageIndex, App.lucklist.size() <= pageSize * (luckPageIndex + 1) ? pageSize * luckPageIndex + (App.lucklist.size() - luckPageIndex * pageSize) : pageSize * (luckPageIndex + 1));
                    luckPageIndex++;
                }
            } else if (pageIndex >= luxuriousStartPage && pageIndex < luxuriousStartPage + luxuriousPages) {
                this.pageIndex = luxuriousPageIndex;
                if (App.luxuriouslist.size() == 0) {
                    gifts = App.luxuriouslist;
                } else {
                    gifts = App.luxuriouslist.subList(pageSize * luxuriousPageIndex, App.luxuriouslist.size() <= pageSize * (luxuriousPageIndex + 1) ? pageSize * luxuriousPageIndex + (App.luxuriouslist.size() - luxuriousPageIndex * pageSize) : pageSize * (luxuriousPageIndex + 1));
                    luxuriousPageIndex++;
                }
            } else if (pageIndex >= memberStartPage && pageIndex < memberStartPage + memberPages) {
                this.pageIndex = memberPageIndex;
                if (App.memberlist.size() == 0) {
                    gifts = App.memberlist;
                } else {
                    gifts = App.memberlist.subList(pageSize * memberPageIndex, App.memberlist.size() <= pageSize * (memberPageIndex + 1) ? pageSize * memberPageIndex + (App.memberlist.size() - memberPageIndex * pageSize) : pageSize * (memberPageIndex + 1));
                    memberPageIndex++;
                }
            } else if (pageIndex >= specialStartPage && pageIndex < specialStartPage + specialPages) {
                this.pageIndex = specialPageIndex;
                if (App.speciallist.size() == 0) {
                    gifts = App.speciallist;
                } else {
                    gifts = App.speciallist.subList(pageSize * specialPageIndex, App.speciallist.size() <= pageSize * (specialPageIndex + 1) ? pageSize * specialPageIndex + (App.speciallist.size() - specialPageIndex * pageSize) : pageSize * (specialPageIndex + 1));
                    specialPageIndex++;
                }
            }

            // The adapter receives the page's slice plus its in-category page number and the page
            // size.
            NewGridViewAdapter adapter = new NewGridViewAdapter(getContext(), R.layout.new_item_gridview, gifts, this.pageIndex, pageSize, new NewGridViewAdapter.OnClickItemListener() {
                @Override
                public void onGiftClick(String giftId, GiftModel item) {
                    // vip_level is stored as a string and must be numeric, or parseInt throws
                    // inside the click.
                    int userLevel = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
                    int requiredLevel = item.getViplimit();

                    // This only shows a toast and does not stop the code below. Sending is blocked
                    // later in checkVipAndSend.
                    if (!noGiftSelected && userLevel < requiredLevel) {
                        switch (requiredLevel) {
                            case 5:
                                ToastUtils.show(getContext(), "至尊贵族才能赠送此礼物");
                                break;
                            case 4:
                                ToastUtils.show(getContext(), "天龙贵族才能赠送此礼物");
                                break;
                            case 3:
                                ToastUtils.show(getContext(), "麒麟贵族才能赠送此礼物");
                                break;
                            case 2:
                                ToastUtils.show(getContext(), "金狮贵族才能赠送此礼物");
                                break;
                            case 1:
                                ToastUtils.show(getContext(), "钻石贵族才能赠送此礼物");
                                break;
                        }
                    }

                    // A gift whose cid is "3" opens the red-packet dialog for the host and closes
                    // the panel without sending anything.
                    if (!noGiftSelected && item != null && item.getCid().equals("3")) {
                        SendReaPacketFragment.newInstance(liveModel.getHost().getUid()).show(getFragmentManager(), "dialog");
                        hideGiftPanel(false);
                    }

                    // Records the tapped gift and restarts combo state once per tap cycle.
                    // onItemClick sets hasSelectedGift back to false so the next tap records
                    // again.
                    if (!hasSelectedGift) {
                        NewGiftViewFragment.this.giftId = giftId;
                        selectedGift = item;
                        hasSelectedGift = true;
                        resetCombo();
                        noGiftSelected = false;
                    }
                }

                @Override
                public void onMultiClick(String giftId, int position) {
                    if (position == 0) {
                        for (int i = 0; i < App.multiLick.size(); i++) {
                            giftId.equals(App.multiLick.get(i));
                        }
                    }
                }
            });

            recyclerView.setAdapter(adapter);
            // The adapter is attached first so that the notify call has a RecyclerView to redraw.
            adapter.notifyDataSetChanged();

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Maps the current pager page to a category and a list index. For example,
                    // with luckPages = 2 and currentPage = 3, tapping position 5 falls in the
                    // luxurious range, giving (3 - 2) * 8 + 5 = 13, which is App.luxuriouslist
                    // item 13.
                    boolean inLuckRange = currentPage >= luckStartPage && currentPage < luckStartPage + luckPages;
                    boolean inLuxuriousRange = currentPage >= luxuriousStartPage && currentPage < luxuriousStartPage + luxuriousPages;
                    boolean inMemberRange = currentPage >= memberStartPage && currentPage < memberStartPage + memberPages;
                    boolean inSpecialRange = currentPage >= specialStartPage && currentPage < specialStartPage + specialPages;

                    if (inLuckRange) {
                        selectedPosition = position + currentPage * pageSize;
                        currentGiftList = App.lucklist;
                    } else if (inLuxuriousRange) {
                        selectedPosition = position + (currentPage - luckPages) * pageSize;
                        currentGiftList = App.luxuriouslist;
                    } else if (inMemberRange) {
                        selectedPosition = position + (currentPage - luckPages - luxuriousPages) * pageSize;
                        currentGiftList = App.memberlist;
                    } else if (inSpecialRange) {
                        selectedPosition = position + (currentPage - luckPages - luxuriousPages - memberPages) * pageSize;
                        currentGiftList = App.speciallist;
                    }

                    // Highlights the tapped item on the current page, clears highlights on the
                    // other pages, then lets the next gift callback record a new selection.
                    if (selectedPosition >= 0) {
                        refreshSelection(selectedPosition, true, currentGiftList.get(selectedPosition).getId());
                        hasSelectedGift = false;
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            gridViews.add(recyclerView);
        }
        // Dots are created before the adapter is set, and the page listener registered inside
        // initDots keeps them in step with swipes.
        initDots();
        pagerAdapter = new NewViewPagerAdapter(gridViews);
        giftViewPager.setAdapter(pagerAdapter);
        giftViewPager.setCurrentItem(0);
    }




    /**
     * Adds one dot per page and marks the first one. The page-change listener is only added when
     * at least one dot exists, and it is added once per initGiftPages run.
     */
    private void initDots() {
        dotLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < totalPages; i++) {
            dotLayout.addView(inflater.inflate(R.layout.dot, null));
        }
        if (dotLayout.getChildAt(0) != null) {
            dotLayout.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            giftViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {
                    NBSActionInstrumentation.onPageSelectedEnter(position, this);
                    // Moves the highlight from the previously selected dot to the new page and
                    // records the page for click mapping. It then colours the tab whose page range
                    // contains that page.
                    dotLayout.getChildAt(lastDotPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                    dotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    currentPage = position;
                    lastDotPage = position;
                    if (position >= luckStartPage && position < luckStartPage + luckPages) {
                        updateTabColors(giftTab.getId());
                    }
                    if (position >= luxuriousStartPage && position < luxuriousStartPage + luxuriousPages) {
                        updateTabColors(giftTab2.getId());
                    }
                    NBSActionInstrumentation.onPageSelectedExit();
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });
        }
    }

    /**
     * With reset set, the adapter of the current page gets the position marked as selected and
     * every other page is told it is not selected. With reset cleared and a parent fragment
     * present, every adapter gets page -1 and resetState, which clears all highlights. With
     * neither, nothing changes.
     */
    public void refreshSelection(int selectedPosition, boolean reset, String giftId) {
        for (int i = 0; i < gridViews.size(); i++) {
            NewGridViewAdapter adapter = (NewGridViewAdapter) gridViews.get(i).getAdapter();
            if (reset) {
                if (i == currentPage) {
                    adapter.updateClickState(currentPage, selectedPosition, true, giftId);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.updateClickState(i, selectedPosition, false,giftId);
                    adapter.notifyDataSetChanged();
                }
            } else if (getParentFragment() != null) {
                adapter.updateClickState(-1, selectedPosition, false,giftId);
                adapter.resetState();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindClickListeners()
    {
        giftClickView.setOnClickListener(this);
        nobilityDredgeView.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        dayWardsView.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        timeCountLayout.setOnClickListener(this);
        creditImage.setOnClickListener(this);
        exchangeDiamondImage.setOnClickListener(this);
        giftTab.setOnClickListener(this);;
        giftTab2.setOnClickListener(this);
    }

    private void selectTab(int tabId)
    {
        // Fresh dots start unselected. When the target page differs from the current one,
        // setCurrentItem dispatches onPageSelected, which updates currentPage and marks a dot. The
        // dot at currentPage is marked again at the end, which covers the case where the page does
        // not change.
        dotLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < totalPages; i++) {
            dotLayout.addView(inflater.inflate(R.layout.dot, null));
        }
        // Before the page switch this restores the page last reported by the listener.
        currentPage = lastDotPage;
        giftViewPager.setVisibility(View.VISIBLE);
        sendGiftButton.setText("发送");
        sendGiftButton.setBackgroundResource(R.drawable.btn_click_manage_bg);
        if (getContext() != null) {
            sendGiftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
        }

        if (R.id.rb_giftview_gift == tabId) {
            giftViewPager.setCurrentItem(luckStartPage);
        } else if (R.id.rb_giftview_gift2 == tabId) {
            giftViewPager.setCurrentItem(luxuriousStartPage);
        } else if (R.id.rb_giftview_gift3 == tabId) {
            giftViewPager.setCurrentItem(memberStartPage);
        } else if (R.id.rb_giftview_gift4 == tabId) {
            giftViewPager.setCurrentItem(specialStartPage);
        }

        updateTabColors(tabId);

        dotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
    }

    /**
     * Both tabs are greyed first, then only the matching one turns white. An id that matches
     * neither leaves both grey.
     */
    private void updateTabColors(int tabId)
    {
        giftTab.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));
        giftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AFAFAF));

        if (R.id.rb_giftview_gift == tabId) {
            giftTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else if (R.id.rb_giftview_gift2 == tabId) {
            giftTab2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    /**
     * super.onClick runs before the switch, so the base class sees every click first.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rb_giftview_gift:
            case R.id.rb_giftview_gift2:
                selectTab(v.getId());
                break;
            // The send button treats a red-packet gift (cid "3") like a gift tap and opens the
            // dialog. Any other gift is sent, and the panel closes with the countdown layout shown
            // if a combo is now running.
            case R.id.btnSendGift:
                if (selectedGift != null && selectedGift.getCid().equals("3")) {
                    SendReaPacketFragment.newInstance(liveModel.getHost().getUid()).show(getFragmentManager(), "dialog");
                    hideGiftPanel(false);
                } else {
                    sendGift(selectedGift, giftId, senderId);
                    hideGiftPanel(true);
                }
                break;
            // The countdown circle sends the same gift again without reopening the panel. Each
            // send restarts the 5 s window, so repeated taps keep extending the combo.
            case R.id.layoutTimeCount2:
                sendGift(selectedGift, giftId, senderId);
                break;
            // Tapping outside the grid closes the panel with the same steps as
            // hideGiftPanel(true). The countdown layout is shown when a combo is still counting.
            case R.id.giftViewOnClick:
                if (giftViewLayout.getVisibility() == View.VISIBLE) {
                    giftViewLayout.setVisibility(View.GONE);
                    nobilityDredgeView.setVisibility(View.GONE);
                    giftClickView.setVisibility(View.GONE);
                    if (chatRoomInterface != null) {
                        chatRoomInterface.onResume2();
                    }
                    if (isCounting) {
                        timeCountLayout.setVisibility(View.VISIBLE);
                        giftNameText.setText(selectedGift.getName());
                        // A missing asset throws an IOException, which is caught here, leaving the
                        // previous combo image in place.
                        try {
                            InputStream stream = getContext().getAssets().open("medal/gift_num_" + giftId + ".png");
                            if (stream != null) {
                                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream);
                                stream.close();
                                if (bitmap != null) {
                                    comboNumImage.setImageBitmap(bitmap);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (giftViewListener != null) {
                        giftViewListener.refreshGifts();
                    }
                }
                break;
            // The nobility, exchange and daily-reward buttons each open WebActivity with a
            // WebTransportModel under "msgBanner". The page only opens when its URL is non-empty,
            // but the panel closes either way.
            case R.id.tv_nobility_dredge: {
                WebTransportModel info = new WebTransportModel();
                info.url = AppConfig.nobilityUrl;
                info.title = "贵族";
                info.agentId = liveModel.getHost().getUid();
                if (!info.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", info);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                hideGiftPanel(false);
            }
            break;
            // The credit icon opens recharge and closes the panel. The recharge button below opens
            // recharge and leaves the panel open.
            case R.id.iv_giftview_credit:
                openRecharge();
                hideGiftPanel(false);
                break;
            case R.id.btnRecharge:
                openRecharge();
                break;
            case R.id.btnExchangeDiamond: {
                WebTransportModel info = new WebTransportModel();
                info.url = AppConfig.exchangeCoinUrl;
                info.title = "兑换金币";
                if (!info.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", info);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                hideGiftPanel(false);
            }
            break;
            case R.id.ivDayWards: {
                WebTransportModel info = new WebTransportModel();
                info.url = AppConfig.dailyRewardUrl;
                info.title = "每日奖励";
                if (!info.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgBanner", info);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                hideGiftPanel(false);
            }
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the recharge page request with the host's uid as agentId, under the same "msgBanner"
     * extra that WebActivity reads from all of these buttons.
     */
    private void openRecharge() {
        WebTransportModel model = new WebTransportModel();
        model.url = AppConfig.rechargeUrl;
        model.title = "充值";
        model.agentId = liveModel.getHost().getUid();

        if (!model.url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgBanner", model);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Acts only while the panel is visible. It hides the panel views, tells the chat room to
     * resume, and asks the listener to refresh its gifts. The combo countdown is only brought back
     * when the panel closes because of a send.
     */
    private void hideGiftPanel(boolean isFromSendButton) {
        if (giftViewLayout.getVisibility() == View.VISIBLE) {
            giftViewLayout.setVisibility(View.GONE);
            nobilityDredgeView.setVisibility(View.GONE);
            giftClickView.setVisibility(View.GONE);

            if (chatRoomInterface != null) {
                chatRoomInterface.onResume2();
            }
            if (isCounting && isFromSendButton) {
                timeCountLayout.setVisibility(View.VISIBLE);
                giftNameText.setText(selectedGift.getName());
                try {
                    InputStream stream = getContext().getAssets().open("medal/gift_num_" + giftId + ".png");
                    if (stream != null) {
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(stream);
                        stream.close();
                        if (bitmap != null) {
                            comboNumImage.setImageBitmap(bitmap);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (giftViewListener != null) {
                giftViewListener.refreshGifts();
            }
        }
    }

    /**
     * Checks run in order: sending to oneself, then missing user info, gift or count, then
     * balance. For example, price "10" with count "5" costs 50, which exceeds a balance of 42.0,
     * so the recharge dialog opens. Price and count must be integer strings, while the balance may
     * be a decimal.
     */
    private void sendGift(GiftModel giftModel, String count, String receiverId) {
        if (UserInfoManager.INSTANCE.getUserIdtoString().equals(receiverId)) {
            ToastUtils.show(getContext(), "不能赠送礼物给自己");
        } else if (UserInfoManager.INSTANCE.getUserInfo() != null && giftModel != null && count != null) {
            double userCoins = Double.parseDouble(UserInfoManager.INSTANCE.getUserInfo().getCoin());
            if (Integer.parseInt(giftModel.getPrice()) * Integer.parseInt(count) > userCoins) {
                showInsufficientBalanceDialog();
            } else {
                checkVipAndSend(giftModel, count, receiverId);
            }
        }
    }

    /**
     * Cancelling and then starting restarts the full countdown on every send. isCounting is set
     * before any response, so handleGiftResponse counts that response toward the combo.
     */
    private void doSendGift(GiftModel giftModel, String count, String receiverId) {
        countTimer.cancel();
        countTimer.start();
        isCounting = true;
        // randomFlag is only redrawn at the start of a combo, so every send in one combo carries
        // the same flag.
        if (firstCombo) {
            randomFlag = random.nextInt(2);
        }

        isSelfGift = receiverId.equals(liveModel.getHost().getUid());
        // The parent must be a RoomFragment. The actual network send is done by its presenter.
        if (this.getParentFragment() != null) {
            ((RoomFragment) getParentFragment()).chatLink.presenter.sendGift(liveModel.getAvRoomId(), receiverId, isSelfGift, giftModel, count);
        }
    }

    /**
     * Users below the gift's required level get a toast instead of a send. Level 0 gets a
     * different message from users with a lower nonzero level.
     */
    private void checkVipAndSend(GiftModel giftModel, String count, String receiverId) {
        int userLevel = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
        int requiredLevel = giftModel.getViplimit();

        if (requiredLevel > userLevel) {
            if (userLevel == 0) {
                ToastUtils.show(getContext(), "贵族才能赠送此礼物");
            } else {
                ToastUtils.show(getContext(), "当前级别贵族无法赠送此礼物");
            }
        } else {
            doSendGift(giftModel, count, receiverId);
        }
    }


    /**
     * 发送礼物handler回复消息
     */
    public void handleGiftResponse(String giftData, String count, GiftModel giftModel, boolean isSpecialGift) {
        // Parses the send response. A special gift is processed even when the response code is not
        // a success.
        final CommonParseModel<GiftAnimationModel.DataBean> parseModel = (CommonParseModel<GiftAnimationModel.DataBean>) JsonUtil.getInstance().fromJson(giftData, new TypeToken<CommonParseModel<GiftAnimationModel.DataBean>>() {
        }.getType());
        if (parseModel != null) {
            if (isSpecialGift || HttpFunction.isSuccess(parseModel.code)) {
                GiftAnimationModel animationModel = new GiftAnimationModel();
                // Inside a countdown, the first response sets the combo to its count and later
                // ones add to it. For example, counts 1, then 10, then 1 give 1, 11, 12. Outside a
                // countdown the combo is reset to 1.
                if (isCounting) {
                    if (firstCombo) {
                        firstCombo = false;
                        comboCount = Integer.parseInt(count);
                    } else {
                        comboCount += Integer.parseInt(count);
                    }
                } else {
                    firstCombo = true;
                    comboCount = 1;
                }
                // The server's remaining balance replaces the cached coin value, so the text
                // updated in doHandler shows it.
                if (parseModel.data != null && parseModel.data.getRemainCoins() != null) {
                    UserInfoManager.INSTANCE.getUserInfo().setCoin(parseModel.data.getRemainCoins());
                }
                animationModel = animationModel.makeGiftAnimationModel(parseModel.data, giftModel, hostName, senderId, UserInfoManager.INSTANCE.getUserInfo(), count, comboCount, randomFlag);
                if (chatRoomInterface != null) {
                    // The animation model goes to the room as action 257 as JSON. It is also
                    // posted to this fragment's handler as message 276 so the local animation and
                    // coin text update through doHandler.
                    chatRoomInterface.getChatRoomMgr().sendActionParam(257, JsonUtil.getInstance().toJson(animationModel));
                }
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(276, animationModel).sendToTarget();
                }
            } else if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), parseModel.message);
                    }
                });
            }
        }
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            default:
                break;
            // Message 261 carries the capital response from requestGiftList. On success it stores
            // the VIP level, which the gift checks read, and picks the daily-reward icon from the
            // red-point flag. It then shows the shell value as the diamond count.
            case 261:
                CommonParseModel<MyCapitalModel> giftModel = (CommonParseModel<MyCapitalModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<MyCapitalModel>>() {}.getType());
                // The break leaves the switch early when the response is unparsed or unsuccessful,
                // or when the fragment is detached.
                if (giftModel == null || !isAdded() || !HttpFunction.isSuccess(giftModel.code)) {
                    break;
                }
                UserInfoManager.INSTANCE.getUserInfo().setVip_level(String.valueOf(giftModel.data.getVip_level()));
                if (giftModel.data.getRedpointStatus() == 1) {
                    dayWardsView.setImageResource(R.drawable.day_wards_red);
                } else {
                    dayWardsView.setImageResource(R.drawable.day_wards_no_red);
                }
                diamondNumText.setText(String.format("%s", giftModel.data.getShell()));
                break;
            // Message 276 plays the animation through the parent RoomFragment, then refreshes both
            // coin texts from the cached balance.
            case 276:
                GiftAnimationModel animationModel = (GiftAnimationModel) msg.obj;
                if (this.getParentFragment() != null) {
                    ((RoomFragment) getParentFragment()).chatLink.showGiftAnimation(animationModel, 1);
                }
                String newCoins = String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin()));
                coinsText.setText(newCoins);
                giftConsText.setText(newCoins);
                break;
        }
    }

    /**
     * The confirm button opens the recharge page for the host, and cancel only closes the dialog.
     */
    private void showInsufficientBalanceDialog() {
        new CommDialog().CommDialog(getActivity(), "余额不足", "当前金币不足了呢,点击马上充值体验精彩!", false,
                R.color.color_ff9600, "前往充值", "取消", new CommDialog.Callback() {
                    @Override
                    public void onOK() {
                        WebTransportModel info = new WebTransportModel();
                        info.url = AppConfig.rechargeUrl;
                        info.title = "充值";
                        info.agentId = liveModel.getHost().getUid();

                        if (!info.url.isEmpty()) {
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("msgBanner", info);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }



    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment");
        super.onResume();
        // Each resume asks the parent's presenter to refresh the balance, but only when that
        // presenter exists.
        if (getParentFragment() != null && ((RoomFragment) getParentFragment()).chatLink.presenter != null) {
            ((RoomFragment) getParentFragment()).chatLink.presenter.refreshCoin();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment");
    }

    /**
     * Does nothing for null coins or before the view has been created.
     */
    public void updateCoins(String coins) {
        if (coins != null && coinsText != null) {
            coinsText.setText(String.format("%s", Utility.formatCoins(coins)));
        }
    }

    /**
     * The null checks let this run before the view exists or after it has been destroyed. The
     * progress maximum is set in milliseconds to match the values GiftTimeCount.onTick writes.
     */
    public void resetCombo() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (timeCountLayout != null) {
            timeCountLayout.setVisibility(View.GONE);
        }
        if (circleProgressBar != null) {
            circleProgressBar.setMax(countdownDuration);
        }
        isCounting = false;
        firstCombo = true;
        comboCount = 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickAnimation != null) {
            clickAnimation.cancel();
            clickAnimation = null;
        }
        // The timer is nulled so that the next onCreateView builds a new one.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    /**
     * Here the sender id becomes the host's uid, so gifts from this path go to the host. The panel
     * views must already exist, because this opens the panel and fetches capital data.
     */
    public void setLiveModel(LiveModel model) {
        liveModel = model;
        if (model != null) {
            hostName = model.getHost().getUsername();
            senderId = model.getHost().getUid();
        }
        requestGiftList();
        if (this.getParentFragment() != null) {
            ((RoomFragment) getParentFragment()).chatLink.presenter.refreshCoin();
        }
        giftViewLayout.setVisibility(View.VISIBLE);
        giftClickView.setVisibility(View.VISIBLE);
        nobilityDredgeView.setVisibility(View.VISIBLE);
        coinsText.setText(String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin())));
    }

    /**
     * Both listeners may stay null, since every use of them is null-checked.
     */
    public void setListeners(IGiftViewFragment giftViewListener, NewChatRoomInterface chatRoomInterface) {
        this.giftViewListener = giftViewListener;
        this.chatRoomInterface = chatRoomInterface;
    }


    /**
     * Clears all grid highlights and then opens the panel. App.lucklist must not be empty, because
     * its first item is read. The receiver and host name are replaced, and capital data and the
     * balance are refreshed.
     */
    public void showGiftPanel(String senderId, String hostName, String giftId) {
        this.giftId = giftId;
        refreshSelection(0, false, App.lucklist.get(0).getId());
        giftViewLayout.setVisibility(View.VISIBLE);
        nobilityDredgeView.setVisibility(View.VISIBLE);
        giftClickView.setVisibility(View.VISIBLE);
        if (chatRoomInterface != null) {
            chatRoomInterface.onStart2();
        }
        this.senderId = senderId;
        this.hostName = hostName;
        requestGiftList();
        coinsText.setText(String.format("%s", Utility.formatCoins(UserInfoManager.INSTANCE.getUserInfo().getCoin())));
        if (this.getParentFragment() != null) {
            ((RoomFragment) getParentFragment()).chatLink.presenter.refreshCoin();
        }
    }


    /**
     * Closes the panel and also hides the countdown layout. Unlike hideGiftPanel it does not call
     * onResume2, and it does nothing before the views exist.
     */
    public void collapseGiftPanel() {
        if(giftViewLayout!=null && nobilityDredgeView!=null)
        {
            if (giftViewLayout.getVisibility() == View.VISIBLE) {
                giftClickView.setVisibility(View.GONE);
                giftViewLayout.setVisibility(View.GONE);
                nobilityDredgeView.setVisibility(View.GONE);
                timeCountLayout.setVisibility(View.GONE);
                if (giftViewListener != null) {
                    giftViewListener.refreshGifts();
                }
            }
        }

    }


    /**
     * Fetches the user's capital data rather than a gift list. The raw response is posted as
     * message 261 and is parsed in doHandler on the handler's thread.
     */
    private void requestGiftList() {

            HttpAction.getInstance().getMyCapital(AppConfig.myCapitalUrl, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (fragmentHandler != null) {
                        fragmentHandler.obtainMessage(261, response).sendToTarget();
                    }
                }
            });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate, onPause and onStart only wrap the base calls with tracing hooks.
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
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calrovel.live.fragment.newChatRoom.NewGiftViewFragment");
    }

    /**
     * Counts down the combo window and ticks every 100 ms. The progress bar receives milliseconds
     * left, against a maximum of countdownDuration.
     */
    private class GiftTimeCount extends CountDownTimer {
        public GiftTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timeCountText != null) {
                // The label shows milliseconds left divided by 100. For example, 4300 ms left is
                // shown as "43".
                timeCountText.setText(String.format("%s S", String.valueOf(millisUntilFinished / 100)));
            }
            if (circleProgressBar != null) {
                circleProgressBar.setProgress((int) millisUntilFinished);
            }

            timeCountText.setText(String.format("%sS", String.valueOf(millisUntilFinished / 100)));
            // isCounting is set again on every tick, so it stays true for the whole window.
            isCounting = true;
        }

        @Override
        public void onFinish() {
            // The combo ends here. comboCount becomes 0, but firstCombo keeps its value, so a
            // later response inside a new countdown may add to 0: a count of 1 then gives 1.
            isCounting = false;
            comboCount = 0;
            sendGiftButton.setVisibility(View.VISIBLE);
            circleProgressBar.setProgress(0);
            timeCountLayout.setVisibility(View.GONE);
            circleProgressBar.setMax(countdownDuration);
            // The chat room gets onStart2 if the panel is still on screen and onResume2 if it is
            // not.
            if (chatRoomInterface != null) {
                if (giftViewLayout.isShown()) {
                    chatRoomInterface.onStart2();
                } else {
                    chatRoomInterface.onResume2();
                }
            }
        }
    }
}
