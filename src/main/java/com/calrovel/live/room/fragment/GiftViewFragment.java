/*
 * Pages a gift list across a ViewPager, eight gifts to a page, each page a four-column
 * RecyclerView grid. A row of dots in llDot follows the current page. initData reads the list and
 * a type string, and setViewData builds the pages and dots. A gift tap checks the user's VIP level
 * and hands the gift to the parent GiftFragmentDialog. An item tap asks that parent to clear the
 * type, then marks the item selected across every page. curIndex, kept up to date by the page
 * listener, turns a position within a grid into an index in giftModels.
 */
package com.calrovel.live.room.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.adapter.NewGiftViewAdapter;
import com.calrovel.live.adapter.NewViewPagerAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.room.dialog.GiftFragmentDialog;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.BaseFragment;
import com.galmeto.base.bean.GiftModel;
import com.galmeto.base.helper.UserInfoManager;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftViewFragment extends BaseFragment {

    private ViewPager mViewPager;

    /**
     * Holds one grid per page, so the list index equals the page number; the pager adapter is
     * built over this list.
     */
    private List<RecyclerView> mPagerList = new ArrayList<>();
    //每页gridView的条目的数据
    private int pageSize = 8;
    private int pageCount;
    /**
     * The page now shown. setOvalLayout resets it to 0, and onPageSelected updates it.
     */
    private int curIndex = 0;
    private LinearLayout llDot;
    /**
     * The index of the last tapped gift in the whole list, not within its page.
     */
    private int pos;
    private boolean isOnclick = false;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    NewViewPagerAdapter newViewPagerAdapter;
    ArrayList<GiftModel> giftModels;
    private String type;

    public static GiftViewFragment newInstance(ArrayList<GiftModel> giftModels,String type) {
        GiftViewFragment giftViewFragment = new GiftViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("giftModels",giftModels);
        bundle.putString("type",type);
        giftViewFragment.setArguments(bundle);
        return giftViewFragment;
    }

    /**
     * Jumps back to the first page, and does nothing before initView has found the pager.
     */
    public void setFirstView() {
        if(mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected int requestLayoutId() {
        return R.layout.fragment_gift_view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Expects a bundle carrying the keys that newInstance writes.
        giftModels = savedInstanceState.getParcelableArrayList("giftModels");
        type = savedInstanceState.getString("type");
    }

    @Override
    protected void initView(View savedInstanceState) {
        // The parameter is the inflated root view, whatever its name says.
        mViewPager = savedInstanceState.findViewById(R.id.mViewPager);
        llDot = savedInstanceState.findViewById(R.id.ll_dot);
    }

    @Override
    protected void observeLiveData() {

    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {
        // Returns early when the fragment has no Activity, because the inflater and grids need a
        // context.
        if (getActivity() == null) return;
        // Rounds up so a partial last page still gets a page. For example, 17 gifts give
        // ceil(2.125) = 3 pages, and 0 gifts give 0 pages, so no grids and no dots.
        pageCount = (int) Math.ceil(giftModels.size() * 1.0 / pageSize);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Clears the list so a rebuild replaces the old grids instead of adding to them.
        mPagerList.clear();

        for (int i = 0; i < pageCount; i++) {
            RecyclerView gridView = (RecyclerView) inflater.inflate(R.layout.new_gridview, mViewPager, false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4);

            int pageNum = 0;
            // Each page is full except possibly the last. With 17 gifts, pages 0 and 1 hold 8 and
            // page 2 holds 17 - 16 = 1.
            if (giftModels.size() > (i + 1) * pageSize) {
                pageNum = pageSize;
            } else {
                pageNum = (giftModels.size() - i * pageSize);
            }
            gridView.setLayoutManager(gridLayoutManager);
            // The page's slice of giftModels runs from i*8 to i*8 + pageNum, for example [16, 17)
            // on page 2 of 17 gifts.
            List<GiftModel> data = giftModels.subList(i * pageSize, i * pageSize + pageNum);
            NewGiftViewAdapter newGiftViewAdapter = new NewGiftViewAdapter(getContext(), R.layout.item_gridview ,data, i, pageSize, new NewGiftViewAdapter.OnClickItemListener() {
                @Override
                public void onGiftClick(String str, GiftModel giftId) {
                    // vip_level must be a numeric string, because Integer.parseInt throws on
                    // anything else.
                    int level = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());

                    // When the user's level is below the gift's limit, limits 1 to 5 each show a
                    // toast naming the required tier, and other limits show nothing. In every case
                    // the gift is still passed to onSelected afterward.
                    if (level < giftId.getViplimit()){
                        switch (giftId.getViplimit()) {
                            case 1:
                                ToastUtils.show(getContext(), "钻石贵族才能赠送此礼物");
                                break;

                            case 2:
                                ToastUtils.show(getContext(), "金狮贵族才能赠送此礼物");
                                break;

                            case 3:
                                ToastUtils.show(getContext(), "麒麟贵族才能赠送此礼物");
                                break;

                            case 4:
                                ToastUtils.show(getContext(), "天龙贵族才能赠送此礼物");
                                break;
                            case 5:
                                ToastUtils.show(getContext(), "至尊贵族才能赠送此礼物");
                                break;
                        }
                    }

                    ((GiftFragmentDialog)getParentFragment()).onSelected(str,giftId);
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

            gridView.setAdapter(newGiftViewAdapter);
            newGiftViewAdapter.notifyDataSetChanged();
            newGiftViewAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Turns the position within a page into a list index. The third item on page 1
                    // gives 2 + 1*8 = 10.
                    pos = position + curIndex * pageSize;
                    ((GiftFragmentDialog) getParentFragment()).clear(type);
                    if (pos >= 0) {
                        // Passes the list index and the gift's id to mark the selection on every
                        // page.
                        setRefreshAdapter(pos,true,giftModels.get(pos).getId());
                        isOnclick = false;
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            mPagerList.add(gridView);
        }
        // The dots are built first. setOvalLayout resets curIndex to 0, which matches the
        // setCurrentItem(0) below.
        setOvalLayout();
        // The pager adapter is created once. Later rebuilds only notify it, because it was
        // constructed with this same mPagerList that was just cleared and refilled.
        if (newViewPagerAdapter == null) {
            newViewPagerAdapter = new NewViewPagerAdapter(mPagerList);
            mViewPager.setAdapter(newViewPagerAdapter);
        }else {
            newViewPagerAdapter.notifyDataSetChanged();
        }

        mViewPager.setCurrentItem(0);
    }

    /**
     * When selecting, the grid for curIndex gets updateClickState with true and every other grid
     * gets false, all with the same position and id. When deselecting, every grid gets -1 and
     * resetState, but only while a parent fragment exists. Each grid is then notified.
     */
    public void setRefreshAdapter(int position,boolean selected,String giftId){
            for (int i = 0; i < mPagerList.size(); i++) {
                NewGiftViewAdapter mGridAdapter = (NewGiftViewAdapter) mPagerList.get(i).getAdapter();
                if (selected) {
                    if (i == curIndex) {
                        //每次点击改变ViewPager页面时，将当前页面GridView选中条目下标传进去，将状态改变，点击效果显示出来
                        mGridAdapter.updateClickState(curIndex, position,true,giftId);
                        mGridAdapter.notifyDataSetChanged();
                    } else {
                        mGridAdapter.updateClickState(i, position,false,giftId);
                        mGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (getParentFragment() != null) {
                        mGridAdapter.updateClickState(-1, position,false,giftId);
                        mGridAdapter.resetState();
                        mGridAdapter.notifyDataSetChanged();
                    }
            }
        }
    }



    /**
     * Adds one dot per page and highlights the first. It also swaps in a fresh page listener that
     * keeps the highlighted dot in step with the page.
     */
    private void setOvalLayout() {
        llDot.removeAllViews();
        curIndex = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < pageCount; i++) {
            //添加一个对应ViewPager页面个数的小圆点
            View view = inflater.inflate(R.layout.dot, null);
            llDot.addView(view);
        }
        // With zero pages there is no dot, so no listener is added.
        if (llDot.getChildAt(0) != null) {
            llDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            // Removes the previous listener so repeated rebuilds do not stack several dot updaters
            // on the pager.
            if (mPageChangeListener != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }
                //ViewPager滑动回调，切换小圆点状态
                @Override
                public void onPageSelected(int position) {
                    NBSActionInstrumentation.onPageSelectedEnter(position, this);
                    // The old dot is dimmed before curIndex is overwritten, because curIndex still
                    // names the page being left.
                    llDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                    llDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                    curIndex = position;
                    NBSActionInstrumentation.onPageSelectedExit();
                }
                @Override
                public void onPageScrollStateChanged(int i) {
                }
            };
            mViewPager.addOnPageChangeListener(mPageChangeListener);
        }
    }
}
