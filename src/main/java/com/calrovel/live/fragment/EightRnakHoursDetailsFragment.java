/*
 * Shows one page of a ranking list and refreshes it each time the page resumes. newInstance stores
 * fragmentData, position and hostId as arguments, and onCreate reads them back. onCreateView sets
 * up a vertical XRecyclerView whose adapter shares the rankingList instance. requestRankData posts
 * each successful response to fragmentHandler as message 261. doHandler parses that message,
 * refills the list in place and calls refreshViews, which redraws the rows and passes the anchor's
 * own entry to the parent fragment. Tapping a row opens a detail dialog, and that dialog's
 * leave-room callback is forwarded to the hosting activity.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.roomInterface.NewChatRoomInterface;
import com.calrovel.live.adapter.EightRankAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.EightRankModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行详情
 */

public class EightRnakHoursDetailsFragment extends BaseFragment implements EightRankInfoFragmengDailog.EightRankListener {

    /**
     * These keys must match between newInstance, which writes the arguments, and onCreate, which
     * reads them.
     */
    private static final String positionKey = "position";
    private static final String hostIdKey = "hostid";

    XRecyclerView recyclerView;
    public NBSTraceUnit nbsTraceUnit;
    private EightRankAdapter adapter;
    private List<EightRankModel.RankingListBean> rankingList;
    private String fragmentData;
    private String position;
    private String hostId;
    private LiveModel liveModel;
    /**
     * Overwritten only when a successful response carries data, so a response with null data
     * leaves the previous entry in place, and refreshViews reports it to the parent again.
     */
    private EightRankModel.AnchorSelfBean anchorSelf;

    /**
     * Set in onAttach by casting the context, so the host activity must implement
     * NewChatRoomInterface or attaching throws ClassCastException.
     */
    private NewChatRoomInterface chatRoomInterface;

    public static EightRnakHoursDetailsFragment newInstance(String data, String position, String hostId) {

        EightRnakHoursDetailsFragment fragment = new EightRnakHoursDetailsFragment();
        Bundle args = new Bundle();
        // The String goes in through putSerializable but is read back with getString in onCreate;
        // that works because the stored object is a String.
        args.putSerializable("fragmentData", data);
        args.putString(positionKey, position);
        args.putString(hostIdKey, hostId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Casting here fails fast at attach time rather than later when onLeaveRoom first fires.
        chatRoomInterface = (NewChatRoomInterface) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the three fields stay null and are sent to the server as null by
        // requestRankData.
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            position = bundle.getString(positionKey);
            hostId = bundle.getString(hostIdKey);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.EightRnakHoursDetailsFragment", container);

        View view = inflater.inflate(R.layout.fragment_rank_hours, container, false);

        recyclerView = (XRecyclerView) view.findViewById(R.id.x_recycler);
        setupRecyclerView();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.EightRnakHoursDetailsFragment");
        return view;
    }

    private void setupRecyclerView() {

        // The adapter keeps this exact instance, so doHandler must clear and addAll rather than
        // assign a new list, or the adapter would keep drawing stale rows.
        rankingList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // With both pull-to-refresh and load-more off, the only reload path is onResume.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new EightRankAdapter(getContext(), R.layout.item_rank_eight, rankingList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            // For example, tapping the first data row arrives as position 1 and reads rankingList
            // index 0.
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position counts the XRecyclerView header, hence the offset
                showRankInfoDialog(rankingList.get(position - 1).getUid(), rankingList.get(position - 1));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    /**
     * Passing this as listener routes the dialog's onLeaveRoom back here; hostId is handed over
     * with the user id and row.
     */
    public void showRankInfoDialog(String userid, EightRankModel.RankingListBean rankBean) {
        EightRankInfoFragmengDailog dialog = new EightRankInfoFragmengDailog();
        dialog.setListener(this);
        dialog.loadUserInfo(userid, rankBean, hostId);
        dialog.show(getFragmentManager(), "dialog");
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.EightRnakHoursDetailsFragment");
        super.onResume();
        // Requested on every resume, so coming back from the dialog or another screen reloads the
        // list.
        requestRankData();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.EightRnakHoursDetailsFragment");
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);

        switch (msg.what) {
            case 261:
                // The raw CommonParseModel type means data must be cast to EightRankModel below.
                CommonParseModel commonParseModel = JsonUtil.getInstance().fromJson(msg.obj.toString(), new TypeToken<CommonParseModel<EightRankModel>>() {
                }.getType());
                if (commonParseModel != null) {
                    if (HttpFunction.isSuccess(commonParseModel.code)) {
                        // rankingList is null after onDestroyView, so a response arriving late
                        // skips the update but still reaches refreshViews.
                        if (rankingList != null) {
                            // Cleared before data is checked, so a success with null data leaves
                            // an empty list.
                            rankingList.clear();
                            if (commonParseModel.data != null) {
                                rankingList.addAll(((EightRankModel) commonParseModel.data).getRanking_list());
                                anchorSelf = ((EightRankModel) commonParseModel.data).getAnchor_self();
                            }
                        }
                    } else {
                        // On a failure code only a toast is shown and the current rows stay.
                        ToastUtils.show(getContext(), commonParseModel.message);
                    }
                }
                refreshViews();

                break;
        }

    }

    private void requestRankData() {
        // Only onSuccess is overridden, so a failed request posts no message and the list keeps
        // its last contents.
        HttpAction.getInstance().getEightRankList(AppConfig.EIGHT_RANK_URL, UserInfoManager.INSTANCE.getUserIdtoString(), fragmentData, position,hostId,UserInfoManager.INSTANCE.getToken(),new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The null check drops responses once fragmentHandler is gone.
                if (fragmentHandler != null)
                    fragmentHandler.obtainMessage(261, response).sendToTarget();
            }
        });
    }

    private void refreshViews() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The cast assumes the parent is EightRankHoursFragment; any other parent type would throw
        // ClassCastException.
        if (anchorSelf != null && getParentFragment() != null) {
            ((EightRankHoursFragment) getParentFragment()).notifyParentAnchor(anchorSelf);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the list here is safe for a later view because setupRecyclerView builds a new
        // list and adapter each time.
        if (rankingList != null) {
            rankingList.clear();
            rankingList = null;
        }
    }

    @Override
    public void onLeaveRoom(LiveModel liveModel) {

        // The live info chosen in the dialog goes to the activity, which handles the room switch.
        if (chatRoomInterface != null)
            chatRoomInterface.onLiveInfoLoaded(liveModel);

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.EightRnakHoursDetailsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.calrovel.live.fragment.EightRnakHoursDetailsFragment");
    }
}
