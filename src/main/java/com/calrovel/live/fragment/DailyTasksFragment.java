/*
 * Shows a dialog that lists the user's daily watch and share tasks, fetches them from the server
 * and lets the user claim rewards. onCreateView calls loadTasks, which flattens the response into
 * taskList and posts message 261. The handler then marks watch tasks that App.roomalrWatchTime has
 * reached, sorts the list and refreshes the adapter, which holds the same list object. A claim
 * from the adapter goes through onClaim to the server, and the result comes back as handler
 * messages that update the entry and the stored coin balance. onDestroyView reports status-1
 * entries to the listener, then releases the lists and the handler.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.adapter.DailyTasksAdapter;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.calrovel.live.model.DailyTasksModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.view.HGAlertDialog;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the adapter's drawLinstener, so claim taps in DailyTasksAdapter reach onClaim
 * here.
 */
public class DailyTasksFragment extends DialogFragment implements View.OnClickListener, DailyTasksAdapter.drawLinstener {

    XRecyclerView recyclerView;
    LinearLayout dailyLayout;
    ImageView closeButton;
    public NBSTraceUnit traceUnit;
    /**
     * Raw watch and share entries from the response are kept here only until they are converted
     * into taskList.
     */
    private ArrayList<DailyTasksModel.WatchBean> watchList;
    private ArrayList<DailyTasksModel.ShareBean> shareList;
    /**
     * DailyTasksAdapter is given this exact list object, so it must be changed in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<DailyTasksCommonModel> taskList;
    /**
     * Used only as a scratch entry while loadTasks builds each DailyTasksCommonModel.
     */
    private DailyTasksCommonModel currentTask;
    private DailyTasksAdapter adapter;
    /**
     * onDestroyView calls this without a null check, so setOnNewTaskListener must be called before
     * the view is destroyed.
     */
    private RoomBottomMenuFragment.OnNewTaskListener newTaskListener;
    /**
     * All list, adapter and coin changes go through this handler so that they run on its thread.
     * Message 1 marks a task claimed, 2 adds coins to the balance, 3 shows the server's failure
     * message, 11 shows the bind prompt, and 261 recomputes watch progress and re-sorts the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.arg1 is the pos and msg.obj the cate sent by onClaim. The pos is matched
                    // against inx, not against a list position, and only the entry of that cate gets status 2.
                    int inx = msg.arg1;
                    String claimedCate = (String) msg.obj;
                    for (DailyTasksCommonModel model : taskList
                    ) {
                        if (model.getInx() == inx && model.getCate().equals(claimedCate)) {
                            model.setStatus(2);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    // The claimed reward comes in as a string and is added to the user's stored
                    // coin string; for example "100" plus "20" is written back as "120".
                    String coins = (String) msg.obj;
                    String userCoins = UserInfoManager.INSTANCE.getUserInfo().getCoin();

                    long oldCoins = 0;
                    long updateCoins = 0;
                    // If either string fails to parse, updateCoins stays 0, and "0" is what gets
                    // written as the balance.
                    try {
                        oldCoins = Long.parseLong(userCoins);
                        updateCoins = oldCoins + Long.parseLong(coins);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    UserInfoManager.INSTANCE.getUserInfo().setCoin(String.valueOf(updateCoins));
                    break;

                case 3:
                    // msg.obj is the server's "message" field from onClaim, shown unchanged.
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case 11:
                    // Used for the 403 claim result; onRelogin opens FragmentTransparentActivtiy
                    // and names BindWeiChatFragment in the FRAGMENTNAME extra, and onExit does
                    // nothing.
                    new HGAlertDialog(getActivity(), R.layout.dialog_bind_weichat, true, true, new HGAlertDialog.Callback() {
                        @Override
                        public void onRelogin() {
                            Intent intent = new Intent(getActivity(), FragmentTransparentActivtiy.class);
                            intent.putExtra("FRAGMENTNAME", "BindWeiChatFragment");
                            startActivity(intent);
                        }

                        @Override
                        public void onExit() {

                        }
                    }).show();

                    break;

                case 261:

                    // Only unclaimed (status != 2) watch entries are checked, and only for the six
                    // inx values below; any other inx keeps the status and ratio that loadTasks
                    // set from the server.
                    for (int i = 0; i < taskList.size(); i++) {
                        DailyTasksCommonModel model = taskList.get(i);
                        if (model.getStatus() != 2) {
                            if (model.getCate().equals("watch")) {
                                if (model.getInx() == 10) {
                                    // The threshold is inx * 60 compared with
                                    // App.roomalrWatchTime; for inx 30 it is 1800, so a watch time
                                    // of 2000 sets status 1 and a full ratio.
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }

                                if (model.getInx() == 30) {
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }

                                if (model.getInx() == 60) {
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }

                                if (model.getInx() == 120) {
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }

                                if (model.getInx() == 150) {
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }

                                if (model.getInx() == 180) {
                                    if (App.roomalrWatchTime >= Long.valueOf(model.getInx()) * 60) {
                                        model.setStatus(1);
                                        model.setRatio(1f);
                                    }
                                }


                            }
                        }
                    }


                    //sort list

                    Collections.sort(taskList, new Comparator() {
                        @Override
                        public int compare(Object o, Object t1) {
                            return compareTaskStatus((DailyTasksCommonModel) o, (DailyTasksCommonModel) t1);
                        }

                        // Status 0 sorts last and positive statuses sort ascending, so statuses
                        // [0, 2, 1] become [1, 2, 0]. Collections.sort is stable, so equal
                        // statuses keep their loadTasks order, with watch entries before share
                        // entries.
                        public int compareTaskStatus(DailyTasksCommonModel s1, DailyTasksCommonModel s2) {
                            if (s1.getStatus() == 0 && s2.getStatus() > 0) {
                                return 1;
                            } else if (s1.getStatus() > 0 && s2.getStatus() == 0) {
                                return -1;
                            } else if (s1.getStatus() > s2.getStatus()) {
                                return 1;
                            } else if (s1.getStatus() < s2.getStatus()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // The loading dialog opened by loadTasks closes only here or through the close
                    // button, so a null or unsuccessful response leaves it showing.
                    LoadingDialog.dismissLoading();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.TranslucentNoTitle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment", container);View view = inflater.inflate(R.layout.fragment_dialog_daily_task, container, false);
        recyclerView = view.findViewById(R.id.listview1);
        dailyLayout = view.findViewById(R.id.dailyLayout);
        closeButton = view.findViewById(R.id.btnClose);
        // Reset on each open so that onDestroyView can tell whether this session found any
        // status-1 task.
        App.isNewTask = false;
        watchList = new ArrayList<>();
        shareList = new ArrayList<>();
        taskList = new ArrayList<>();

        closeButton.setOnClickListener(this);

        // loadTasks runs before the adapter exists; entries it adds reach the screen when message
        // 261 calls notifyDataSetChanged on the adapter built below.
        loadTasks();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The whole list comes from one request, so paging and pull-to-refresh are turned off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DailyTasksAdapter(getActivity(), R.layout.item_daily_task, taskList, this);
        recyclerView.setAdapter(adapter);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment");
        return view;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);switch (view.getId()) {
            case R.id.btnClose: {
                dismiss();
                // The loading dialog is closed as well, so it does not outlive the task dialog
                // when the response never arrived.
                LoadingDialog.dismissLoading();
                break;
            }
        }NBSActionInstrumentation.onClickEventExit();
    }

    //Load Tasks
    private void loadTasks() {

        LoadingDialog.showLoading(getActivity(), null);

        // Sends the user id and token; onSuccess does nothing when the result is null, fails to
        // parse, or carries a code that HttpFunction.isSuccess rejects.
        HttpAction.getInstance().getDailyTasks(AppConfig.DAILY_TASKS, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                DebugLogs.log("---->" + result);
                if (result != null) {
                    Type type = new TypeToken<CommonParseModel<DailyTasksModel>>() {
                    }.getType();
                    // This first parse is used only to read the response code; the typed parse
                    // below supplies the data.
                    CommonParseModel lr = (CommonParseModel) JsonUtil.getInstance().fromJson(result, type);

                    if (lr != null) {
                        if (HttpFunction.isSuccess(lr.code)) {
                            Type type1 = new TypeToken<CommonParseModel<DailyTasksModel>>() {
                            }.getType();
                            CommonParseModel<DailyTasksModel> responseModel = (CommonParseModel<DailyTasksModel>) JsonUtil.getInstance().fromJson(result, type1);

                            if (watchList != null) {
                                // The whole of watchList is converted after the append, one
                                // DailyTasksCommonModel per entry, with cate "watch".
                                watchList.addAll(responseModel.data.getWatch());
                                for (DailyTasksModel.WatchBean task : watchList
                                ) {
                                    currentTask = new DailyTasksCommonModel();
                                    currentTask.setCoins(task.getCoins());
                                    currentTask.setDesctxt(task.getDesctxt());
                                    currentTask.setInx(task.getInx());
                                    currentTask.setStatus(task.getStatus());
                                    currentTask.setCate("watch");
                                    // Progress is have_watch_time over inx * 60, with the divisor
                                    // cast to double; for inx 30 and have_watch_time 900 the ratio
                                    // is 900 / 1800 = 0.5.
                                    currentTask.setRatio(task.getHave_watch_time() / (double) (task.getInx() * 60));
                                    taskList.add(currentTask);
                                }
                            }

                            if (shareList != null) {
                                shareList.addAll(responseModel.data.getShare());
                                for (DailyTasksModel.ShareBean task : shareList
                                ) {
                                    currentTask = new DailyTasksCommonModel();
                                    currentTask.setCoins(task.getCoins());
                                    currentTask.setDesctxt(task.getDesctxt());
                                    currentTask.setInx(task.getInx());
                                    currentTask.setStatus(task.getStatus());
                                    currentTask.setCate("share");
                                    // Share progress is the int stored under the user id and
                                    // "share" key, divided by inx; a stored 2 with inx 3 gives
                                    // about 0.67.
                                    currentTask.setRatio(SharedPreferencesTool.getInt2(getContext(), UserInfoManager.INSTANCE.getUserIdtoString(), "share") / (double) task.getInx());
                                    taskList.add(currentTask);
                                }
                            }

                            if (handler != null) {
                                // The list is attached as msg.obj, but case 261 reads the taskList
                                // field instead.
                                handler.obtainMessage(261, taskList).sendToTarget();
                            }
                        }
                    }
                }
            }
        });
    }

    //New Task listener setup
    public void setOnNewTaskListener(RoomBottomMenuFragment.OnNewTaskListener listener) {
        this.newTaskListener = listener;
    }

    @Override
    public void onDestroyView() {
        // Calls onTaskCompleted once for each status-1 entry and sets App.isNewTask; onTaskReset
        // runs only when none was found. This check must come before taskList is cleared below.
        for (DailyTasksCommonModel model : taskList
        ) {
            if (model.getStatus() == 1) {
                App.isNewTask = true;
                newTaskListener.onTaskCompleted();
            }
        }

        if (!App.isNewTask) {
            App.isNewTask = false;
            newTaskListener.onTaskReset();
        }

        super.onDestroyView();

        if (taskList != null) {
            taskList.clear();
            taskList = null;
        }

        if (watchList != null) {
            watchList.clear();
            watchList = null;
        }

        if (shareList != null) {
            shareList.clear();
            shareList = null;
        }

        if (handler != null) {
            // Pending messages are dropped and the handler is nulled; late onClaim responses check
            // handler for null and so change nothing after this.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClaim(int pos, String cate, String coins) {
        // The server gets cate and pos; coins is not sent and is used only locally by message 2.
        HttpAction.getInstance().receiveDailyTaskReward(AppConfig.DAILY_TASK_REWARD, UserInfoManager.INSTANCE.getUserIdtoString(), cate, pos, UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (result != null) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                        String resultCode = jsonObject.optString("code");
                        String message = jsonObject.optString("message");

                        // On "200", message 1 is posted before message 2, so the entry is marked
                        // claimed before the coins are added. "403" shows the bind prompt, any
                        // other code shows the server message, and a JSON parse failure is only
                        // printed.
                        if (resultCode.equals("200")) {
                            if (handler != null) {
                                handler.obtainMessage(1, pos, 0, cate).sendToTarget();
                                handler.obtainMessage(2, coins).sendToTarget();
                            }
                        } else if (resultCode.equals("403")) {
                            if (handler != null) {
                                handler.obtainMessage(11, message).sendToTarget();
                            }
                        } else {
                            if (handler != null) {
                                handler.obtainMessage(3, message).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * The NBS calls in this and the other lifecycle methods wrap the super calls for the
     * networkbench instrumentation agent and do not touch this fragment's fields.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.DailyTasksFragment");
    }
}
