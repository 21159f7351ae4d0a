/*
 * Shows a family anchor ranking list in a vertical XRecyclerView and opens a profile screen when a
 * row is tapped. The fragmentData and fragmentType strings stored by newInstance are read back in
 * onCreate. loadAnchors sends them as request parameters, together with the fixed category
 * "family" and rankType "2". The reply is posted to fragmentHandler as message 261, and doHandler
 * refills anchors, the list handed to the adapter in initRecycler, then notifies the adapter.
 * Pull-to-refresh and load-more are switched off, and lifecycle overrides wrap the base calls with
 * tracing hooks.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.adapter.FamilyAnchorListAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.model.base.CommonListResult;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

public class FamilyAnchorListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    /**
     * Read from the arguments bundle in onCreate; it stays null when the fragment was created
     * without arguments.
     */
    private String fragmentData;
    private String fragmentType;
    /**
     * Fixed request parameter passed to getRankingList together with the argument values.
     */
    private String category = "family";
    private String rankType="2";
    XRecyclerView recyclerView;
    ImageView backButton;
    public NBSTraceUnit traceUnit;
    private ArrayList<RankingListModel> anchors;
    private FamilyAnchorListAdapter adapter;

    /**
     * Stores both values in the arguments bundle, which Android keeps across fragment re-creation,
     * so onCreate can always read them back.
     */
    public static FamilyAnchorListFragment newInstance(String fragmentData, String fragmentType) {
        FamilyAnchorListFragment fragment = new FamilyAnchorListFragment();
        Bundle args = new Bundle();
        args.putSerializable("fragmentData", fragmentData);
        args.putSerializable("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentData = bundle.getString("fragmentData");
            fragmentType = bundle.getString("fragmentType");
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.calrovel.live.fragment.FamilyAnchorListFragment", container);
        // On API 21 and above the layout extends under a black status bar; on API 19 and 20 the
        // translucent status flag is ORed into the window attributes; below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.black));
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        View view = inflater.inflate(R.layout.fragment_family_anchor_list, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xr_family_anchor_list);
        backButton = (ImageView) view.findViewById(R.id.iv_family_anchor_list_back);
        // initRecycler must run before loadAnchors so that anchors and adapter exist when the
        // reply is handled.
        initRecycler();
        setListeners();
        loadAnchors();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.calrovel.live.fragment.FamilyAnchorListFragment");
        return view;
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    private void initRecycler() {
        // doHandler refills this list in place rather than replacing the reference, so the adapter
        // built with it sees the new rows.
        anchors = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        // Both gestures are turned off, so pulling or scrolling does not trigger onRefresh or
        // onLoadMore.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new FamilyAnchorListAdapter(getContext(), R.layout.item_family_anchor_list, anchors);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped anchor's uid is passed under the key "userinfo"; for example,
                // position 3 maps to anchors index 2.
                Intent intent = new Intent(getActivity(), FollewOrFansActivity.class);
                Bundle bundle = new Bundle();
                // the list position is offset by one because of the header row
                bundle.putSerializable("userinfo", anchors.get(position - 1).getUid());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    private void loadAnchors() {
        HttpAction.getInstance().getRankingList(AppConfig.FAMILY_ANCHOR_LIST_URL, fragmentData,
                category, fragmentType, rankType,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The response is posted as message 261 so that parsing and adapter updates run on
                // the handler's thread rather than in this callback.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(261, response).sendToTarget();
                }
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                CommonListResult<RankingListModel> listResult = (CommonListResult<RankingListModel>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                        new TypeToken<CommonListResult<RankingListModel>>() {
                        }.getType());
                if (listResult != null) {
                    // After onDestroyView, anchors is null, so a late reply is parsed but not
                    // stored; on a failure code the current rows are kept.
                    if (anchors != null && HttpFunction.isSuccess(listResult.code)) {
                        anchors.clear();
                        // Clearing before adding makes the reply replace the rows rather than
                        // append to them; for example, a 10-item reply after a 12-item one leaves
                        // exactly 10.
                        anchors.addAll(listResult.data);
                    }
                }
                // The adapter is notified even when parsing returned null or the code was not a
                // success.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId() == R.id.iv_family_anchor_list_back) {
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the list reference here is what makes doHandler skip replies that arrive after
        // the view is gone.
        if (anchors != null) {
            anchors = null;
        }
    }

    @Override
    public void onRefresh() {
        // After a one-second delay it empties the list and ends the refresh indicator; it does not
        // request new data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                anchors.clear();
                if (null != recyclerView) {
                    recyclerView.refreshComplete();
                }
                adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPause() {
        // The pause hook receives the current visibility before the base class handles the pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.calrovel.live.fragment.FamilyAnchorListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.calrovel.live.fragment.FamilyAnchorListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.FamilyAnchorListFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.FamilyAnchorListFragment");
    }
}
