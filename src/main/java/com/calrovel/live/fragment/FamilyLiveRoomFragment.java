/*
 * Shows a collapsible panel listing the live rooms in the current host's family, lets the viewer
 * switch to another host from it, and sets the panel background from the family level. onCreate
 * reads the LiveModel from the arguments. onCreateView binds the views and calls initList, which
 * builds the adapter over the shared liveModels list and starts the first fetch. Each fetch hands
 * its JSON to fragmentHandler as message 261, and doHandler's 261 case parses it, refills
 * liveModels in place and refreshes the adapter. Message 1 hides the list, and panel taps, the
 * close view and hideRoom also change what is visible.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.adapter.FamilyLiveRoomAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.FamilyLiveModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.view.MarqueTextView;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class FamilyLiveRoomFragment extends BaseFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Room the fragment was opened for, read from the "liveModel" argument; its family name and
     * host uid seed the panel.
     */
    private LiveModel liveModel;
    RelativeLayout familyRoomLayout;
    MarqueTextView familyName;
    View closeView;
    XRecyclerView roomList;

    /**
     * Backing list shared with the adapter by reference, so it is cleared and refilled in place
     * rather than replaced; nulled in onDestroyView, after which a 261 message returns early.
     */
    private List<LiveModel> liveModels;
    private FamilyLiveRoomAdapter adapter;
    private FamilyLiveRoomFragmentListener listener;
    /**
     * uid of the currently selected host; sent with each list request and compared on item clicks
     * so a tap on the room already shown does nothing further.
     */
    private String hostUid;
    /**
     * Flipped only by panel taps and reset by the close view; the timed hide and the 261 handler
     * change the list's visibility without touching it.
     */
    private boolean listVisible = false;
    /**
     * Set by the first panel tap; once true, a later initList skips the timed auto-hide.
     */
    private boolean userOpened = false;
    /**
     * Starts false, is given to the adapter at construction, becomes true on the first item click,
     * and is never reset.
     */
    private boolean hostChanged = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The arguments must carry a Serializable under "liveModel"; without one, liveModel is
        // null and initList fails on getFamily.
        liveModel = (LiveModel) getArguments().getSerializable("liveModel");
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment", container);
        View view = inflater.inflate(R.layout.fragment_family_live_room, container, false);
        familyRoomLayout = (RelativeLayout) view.findViewById(R.id.rl_family_live_room);
        closeView = view.findViewById(R.id.view_close_click);
        familyName = (MarqueTextView) view.findViewById(R.id.tv_family_name);
        roomList = (XRecyclerView) view.findViewById(R.id.rv_family_list);
        initList();
        bindClickListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment");
        return view;
    }

    /**
     * Runs from onCreateView after the views are bound. Pull-to-refresh and load-more are both off
     * because each fetch replaces the whole list.
     */
    private void initList() {
        familyName.setText(liveModel.getFamily());
        liveModels = new ArrayList<>();
        hostUid = liveModel.getHost().getUid();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        roomList.setLayoutManager(mLayoutManager);
        roomList.setPullRefreshEnabled(false);
        roomList.setLoadingMoreEnabled(false);
        // The adapter gets the same liveModels instance and the starting hostUid; later changes
        // reach it through setSelected and setLevel.
        adapter = new FamilyLiveRoomAdapter(getContext(), R.layout.item_family_live_room, liveModels, hostUid,hostChanged);
        roomList.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Set before the same-host check, so even a tap on the current room marks the host
                // as changed.
                hostChanged = true;
                // positions include the recycler view's header row
                if (hostUid.equals(liveModels.get(position - 1).getHost().getUid())) {
                    return;
                }

                // Example: with the header at position 0, a tap at position 3 reads
                // liveModels.get(2), the third room.
                hostUid = liveModels.get(position - 1).getHost().getUid();
                // The listener is optional; without one, a selection only updates hostUid and the
                // adapter.
                if (listener != null) {
                    listener.onHostSelected(liveModels.get(position - 1));
                }
                // Gets the raw position, header row included, not the list index.
                adapter.setSelected(position, hostChanged);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // The first fetch starts as soon as the list exists, before any tap.
        requestLiveList();

        // hide the list after three seconds unless the user opened it
        if(!userOpened){
            if (fragmentHandler!=null){
                // Message 1 reaches doHandler, which hides the list and close view but leaves
                // familyRoomLayout showing.
                fragmentHandler.sendEmptyMessageDelayed(1,3000);
            }
        }
    }

    private void bindClickListeners() {
        familyRoomLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * A tap on the family panel alternates between showing and hiding the list and refetches on
     * each show; the close view can only hide.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_family_live_room:
                userOpened = true;
                if (!listVisible) {
                    roomList.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    // Refetches on every show, so the rooms and level match the current hostUid.
                    requestLiveList();
                }else {
                    roomList.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                }
                listVisible = !listVisible;

                break;
            case R.id.view_close_click:
                // Clears listVisible only when the list was really shown, so a tap on a hidden
                // close view changes nothing.
                if (roomList.getVisibility()==View.VISIBLE) {
                    roomList.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                    listVisible = false;
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Requests the family live list as the signed-in user, with the current hostUid and session
     * token. Only a non-null result is forwarded, and only while fragmentHandler exists; parsing
     * and view updates happen in doHandler.
     */
    private void requestLiveList() {
        HttpAction.getInstance().getFamilyLiveList(AppConfig.FAMILY_LIVE_LIST_URL, UserInfoManager.INSTANCE.getUserIdtoString(), hostUid,
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (result != null && fragmentHandler != null) {
                            fragmentHandler.obtainMessage(261, result).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Strings "1" to "4" pick the matching background, and any other string, such as "0" or "5",
     * gets level 0. A null string would throw in the switch, which is why the caller checks for
     * null first.
     */
    private void setLevelBackground(String levels) {
        switch (levels) {
            case "1":
                familyRoomLayout.setBackgroundResource(R.drawable.family_level_1);
                break;
            case "2":
                familyRoomLayout.setBackgroundResource(R.drawable.family_level_2);
                break;
            case "3":
                familyRoomLayout.setBackgroundResource(R.drawable.family_level_3);
                break;
            case "4":
                familyRoomLayout.setBackgroundResource(R.drawable.family_level_4);
                break;
            default:
                familyRoomLayout.setBackgroundResource(R.drawable.family_level_0);
                break;
        }
    }

    /**
     * Message 261 carries the raw JSON of a list request; message 1 is the timed hide.
     */
    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                if (roomList != null) {
                    // Any reply shows the panel again, even one hidden by hideRoom, before its
                    // code is checked.
                    if (roomList.getVisibility()==View.GONE){
                        familyRoomLayout.setVisibility(View.VISIBLE);
                        roomList.setVisibility(View.VISIBLE);
                        closeView.setVisibility(View.VISIBLE);
                    }
                }
                // This untyped parse only reads code; the typed parse below runs only on success.
                CommonParseModel result = JsonUtil.getInstance().fromJson(msg.obj.toString(), CommonParseModel.class);
                if (result != null && HttpFunction.isSuccess(result.code)) {
                    CommonParseModel<FamilyLiveModel> livelist = JsonUtil.getInstance().fromJson(msg.obj.toString(),
                            new TypeToken<CommonParseModel<FamilyLiveModel>>() {
                            }.getType());

                    // liveModels is null after onDestroyView, so a reply that arrives then is
                    // dropped here.
                    if (liveModels == null) {
                        return;
                    }
                    if (livelist.data.getLevel()!=null){
                        setLevelBackground(livelist.data.getLevel());
                    }

                    liveModels.clear();
                    // Example: 5 old rooms and a reply with 3 leave exactly those 3, in the list
                    // object the adapter already holds.
                    liveModels.addAll(livelist.data.getLiveList());
                    if (adapter != null) {
                        // The adapter gets the level even when it is null, though the background
                        // changes only for a non-null level.
                        adapter.setLevel(livelist.data.getLevel());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                if (roomList!=null){
                    // listVisible is left unchanged here.
                    if (roomList.getVisibility()==View.VISIBLE){
                        roomList.setVisibility(View.GONE);
                        closeView.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the list the adapter still holds before dropping this fragment's reference to
        // it.
        if (liveModels != null) {
            liveModels.clear();
            liveModels = null;
        }
    }


    public void setListener(FamilyLiveRoomFragmentListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the tapped room's LiveModel when a different host is chosen; not called for a tap
     * on the current host.
     */
    public interface FamilyLiveRoomFragmentListener {
        void onHostSelected(LiveModel model);
    }

    /**
     * Hides the whole panel, familyRoomLayout included; does nothing until onCreateView has bound
     * roomList. A later 261 reply shows the panel again.
     */
    public void hideRoom(){
        if (roomList != null) {
            familyRoomLayout.setVisibility(View.GONE);
            roomList.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * The lifecycle overrides wrap the super call in tracing-session hooks and add no behaviour of
     * their own.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.FamilyLiveRoomFragment");
    }
}
