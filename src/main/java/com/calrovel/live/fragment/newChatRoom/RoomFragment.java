/*
 * Pager host for a live room that always opens on a WatchFragment page and adds a NewChatLink page
 * once a room is joined or the chat link is opened, then moves to it. onAttach keeps the
 * NewRoomActivity, and onCreateView builds the child pages before the pager that reads them.
 * chatLink is handed to the activity as its chatRoomListener. The other public methods pass live
 * info, PK state, PK responses and menu visibility on to chatLink, and the close button tells the
 * activity the mic is off.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.adapter.NewMyFragmentPagerAdapter;
import com.calrovel.live.fragment.BaseFragment;
import com.calrovel.live.fragment.WatchFragment;
import com.calrovel.live.model.pk.ResponsePKModel;
import com.calrovel.live.utils.DebugLogs;
import com.galmeto.base.bean.live.LiveModel;

import java.util.ArrayList;

public class RoomFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView closeButton;
    /**
     * Backing list shared with the pager adapter. Index 0 is the watch page and index 1 is the
     * chat link once added, and any change needs notifyDataSetChanged before the pager shows it.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Created anew in each onCreateView, so it stays null until the first view exists; the null
     * checks in the forwarding methods cover calls made earlier.
     */
    public NewChatLink chatLink;
    public WatchFragment watchFragment;

    private NewMyFragmentPagerAdapter pagerAdapter;
    NewRoomActivity roomActivity;
    private View contentView;

    public static RoomFragment newInstance() {
        Bundle args = new Bundle();
        RoomFragment fragment = new RoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is made once here and only cleared later, so every adapter built in initViews
     * receives this same list object.
     */
    public RoomFragment() {
        fragments = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a NewRoomActivity; any other activity makes this cast throw
        // ClassCastException.
        roomActivity = (NewRoomActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment", container);
        contentView = inflater.inflate(R.layout.fragment_chat_view, container, false);
        // Children must exist before initViews builds the adapter from the list, and initFragments
        // needs roomActivity from onAttach.
        initFragments();
        initViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment");
        return contentView;
    }

    private void initFragments() {
        chatLink = new NewChatLink();
        watchFragment = new WatchFragment();
        // Clearing drops pages from an earlier view, so a rebuilt view starts again with only the
        // watch page.
        fragments.clear();
        fragments.add(watchFragment);
        // The activity's room callbacks go to chatLink from here on, even while it has no page in
        // the pager.
        roomActivity.chatRoomListener = chatLink;
    }

    /**
     * Hides the chat link's root layout without removing its page from the pager.
     */
    public void stopChatLink() {
        chatLink.hideRootLayout();
    }

    private void initViews(View view) {
        RelativeLayout rootView = view.findViewById(R.id.rootView);
        viewPager = view.findViewById(R.id.mAbSlidingTabView);
        closeButton = view.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(this);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new NewMyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Guarded so a call before onCreateView does nothing.
     */
    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseButton() {
        closeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ivClose:
                // Falls back to the current activity when onAttach has not set the field.
                if (roomActivity == null) {
                    roomActivity = (NewRoomActivity) getActivity();
                }
                // Closing is reported to the activity as the mic being turned off.
                roomActivity.onMicStateChanged(false);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void forwardToWatch(String uid) {
        if (watchFragment != null) {
            watchFragment.showStartPanel(uid);
        }
    }

    public void joinRoom(LiveModel info, String msg) {
        if (chatLink != null) {
            DebugLogs.log("joinRoomSuccess");
            // The contains check keeps repeated joins from adding the page twice. After the first
            // join the list holds two entries, so index 1 is the chat link.
            if (!fragments.contains(chatLink)) {
                fragments.add(chatLink);
                pagerAdapter.notifyDataSetChanged();
            }
            if (fragments.size() > 1) {
                viewPager.setCurrentItem(1);
            }

            // Live info and the join message reach chatLink only after its page is selected.
            chatLink.setLiveInfo(info, msg);
        }
    }

    public void openChatLink(LiveModel info) {
        showCloseButton();
        if (chatLink != null) {
            if (!fragments.contains(chatLink)) {
                fragments.add(chatLink);
            }
            // Unlike joinRoom, the adapter is notified every time, and the info is set with no
            // message before the page is switched.
            pagerAdapter.notifyDataSetChanged();
            chatLink.setLiveInfo(info, null);
            if (fragments.size() > 1) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * This method and the next three only forward to chatLink, and do nothing before it exists.
     */
    public void setChatLinkState(boolean ok) {
        if (chatLink != null) {
            chatLink.setPkPending(ok);
        }
    }

    public void updateChatLink(boolean ok, String uid) {
        if (chatLink != null) {
            chatLink.togglePk(ok, uid);
        }
    }

    public void setChatLinkVisible(boolean visible) {
        if (chatLink != null) {
            chatLink.updateBottomMenu(visible);
        }

    }

    public void handlePkResponse(ResponsePKModel model) {
        if (chatLink != null) {
            chatLink.onPkResponseModel(model);
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing start runs before super.onCreate and the end call after it; the pause,
        // resume and start overrides wrap their super calls the same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());

        super.onPause();
    }

    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment");

        super.onResume();

        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment");
    }

    @Override
    public void onStart() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment");

        super.onStart();

        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.newChatRoom.RoomFragment");
    }
}
