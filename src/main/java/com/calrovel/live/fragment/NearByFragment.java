/*
 * Shows a three-column grid of live rooms near the device and opens a room when one is tapped. On
 * lazy load and on each visible event, checkLocationPermission checks location permission and
 * whether GPS is on. It switches between the grid and a permission tip layout, and shows dialogs
 * that lead to system settings. onRequestPermissionsResult and onActivityResult repeat these
 * checks when the user returns. Once GPS is confirmed, loadNearbyLiveList resolves coordinates,
 * requests rooms and posts the response to the fragment's handler, where doHandler replaces
 * liveList. A tap goes through enterLiveRoom, which asks the server for room access before
 * starting ViewerLiveActivity.
 */
package com.calrovel.live.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.adapter.NearbyAdapter;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.room.ViewerLiveActivity;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LinkMicDialog;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends BaseLazyFragment {

    private static final String TAG = NearByFragment.class.getSimpleName();

    /**
     * MSG_LOAD_NEARBY is posted by the loadNearbyLiveList callback and consumed in doHandler. The
     * two request codes link requestPermissions to onRequestPermissionsResult, and the location
     * settings screen to onActivityResult.
     */
    private static final int MSG_LOAD_NEARBY = 200;
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final int REQUEST_LOCATION_SETTINGS = 3;

    RelativeLayout permissionTipLayout;
    XRecyclerView recyclerView;

    private Activity activity;
    private ArrayList<LiveModel> liveList;
    private NearbyAdapter nearbyAdapter;
    private String locationProvider;
    /**
     * Fallback coordinates, used only when there is no location fix and no saved per-user pair.
     * After that, the fields keep the latest coordinates for later requests.
     */
    private double longitude = 116.39;
    private double latitude = 39.90;
    private String[] locationPermissions = { Manifest.permission.ACCESS_COARSE_LOCATION,
                                             Manifest.permission.ACCESS_FINE_LOCATION };
    /**
     * Cleared after the first load started by updateLocationState or onActivityResult. Later
     * visible events then show the grid without fetching again, while pull-to-refresh still
     * reloads.
     */
    private boolean firstLoad = true;
    private View clickedView;

    @Override
    public void doHandler(Message msg) {
        // The payload of MSG_LOAD_NEARBY is the raw response string.
        switch (msg.what) {
            case MSG_LOAD_NEARBY:
                // Stops the pull-to-refresh indicator before parsing, so it ends even when the
                // body is null, cannot be parsed, or reports failure.
                recyclerView.refreshComplete();
                if (msg.obj != null) {
                    CommonListResult result =
                            JsonUtil.getInstance().fromJson((String)msg.obj, new TypeToken<CommonListResult<LiveModel>>() {
                            }.getType());
                    // On a failed code the current list stays on screen. On success the list is
                    // replaced as a whole rather than appended to.
                    if (result != null && HttpFunction.isSuccess(result.code)) {
                        liveList.clear();
                        liveList.addAll(result.data);
                        nearbyAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    public static NearByFragment newInstance() {
        NearByFragment fragment = new NearByFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for window access, system services, permission checks and dialogs; the cast
        // requires the host to be an Activity.
        activity = (Activity)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Status bar setup is applied to the host activity's window every time this view is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (window != null) {
                //让布局延伸到状态栏下方
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                //设置状态栏颜色
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_000000));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (window != null) {
                //透明状态栏
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        }
        View layout = inflater.inflate(R.layout.fragment_near_by, container, false);
        permissionTipLayout = layout.findViewById(R.id.relativeLayout);
        recyclerView = layout.findViewById(R.id.xrecyclerview);

        // The button on the tip layout goes through onPermissionButtonClick, which requests both
        // location permissions again.
        layout.findViewById(R.id.bt_set_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPermissionButtonClick(v);
            }
        });

        // initRecyclerView must run before setListeners, because setListeners attaches the item
        // click listener to the nearbyAdapter created there.
        initRecyclerView();
        setListeners();
        return layout;
    }

    private void setListeners() {
        // A refresh reloads with freshly resolved coordinates. onLoadMore stays empty because
        // loading more is disabled in initRecyclerView.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadNearbyLiveList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        nearbyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickedView = view;
                // Uses screenType 1 and the current user's id. The click position is lowered by
                // one before indexing liveList, so position 1 opens liveList[0].
                enterLiveRoom(1, UserInfoManager.INSTANCE.getUserIdtoString(), position - 1);
            }
        });
    }

    /**
     * Asks the server whether the user may enter the host's room. The host uid is passed twice.
     * The blacklist dialog is shown when countNum is non-zero; otherwise the room opens.
     */
    private void enterLiveRoom(int screenType, String uid, int position) {
        // The loading dialog shown here is dismissed on the UI thread once a response arrives.
        LoadingDialog.resetLoading(getActivity());
        LiveModel model = liveList.get(position);
        if (model == null) {
            return;
        }
        HttpAction.getInstance()
                  .requestRoomManager(AppConfig.ROOM_MANAGER_URL, 0, model.getHost().getUid(), model.getHost().getUid(),
                        UserInfoManager.INSTANCE.getToken(), screenType, 4, uid,new HttpBusinessCallback() {
                          @Override
                          public void onSuccess(final String response) {
                              super.onSuccess(response);
                              // Result handling moves to the UI thread through runOnUiThread, and
                              // is skipped when the fragment has no activity any more.
                              if (getActivity() != null) {
                                  getActivity().runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          LoadingDialog.dismissLoading();
                                          DebugLogs.log("response" + response);
                                          CommonListResult<MangerModel> result =
                                                  JsonUtil.getInstance()
                                                          .fromJson(response, new TypeToken<CommonListResult<MangerModel>>() {
                                                          }.getType());
                                          if (result == null) {
                                              return;
                                          }
                                          // A failed code shows the server message as a toast and
                                          // opens nothing.
                                          if (!HttpFunction.isSuccess(result.code)) {
                                              ToastUtils.showToast(getActivity(), result.message);
                                              return;
                                          }
                                          if (result.countNum != 0) {//黑名单
                                              new CommDialog().CommDialog(getActivity(), "禁止进入", "您已经被该房间列入黑名单了!", true,
                                                      R.color.main_red, "确认", "", null);
                                          } else {
                                              // model is the LiveModel read from liveList at click
                                              // time, so a refresh during the request does not
                                              // change which room opens.
                                              ViewerLiveActivity.startToViewerLive(getActivity(), model, null, "");
                                          }
                                      }
                                  });
                              }
                          }
                      });
    }

    private void initRecyclerView() {
        // The adapter holds this same list instance, so doHandler clears and refills it rather
        // than assigning a new list.
        liveList = new ArrayList<>();
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        nearbyAdapter = new NearbyAdapter(R.layout.item_nearby, liveList);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(nearbyAdapter);
    }

    private void checkLocationPermission() {
        // On two device brands the flow differs. Permissions are requested only when both fine and
        // coarse are denied. With either one granted, a null last-known network location is
        // treated as missing permission.
        if ("OPPO".equals(Build.BRAND) || "vivo".equals(Build.BRAND)) {
            final LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_LOCATION_PERMISSION.
                requestPermissions(locationPermissions, REQUEST_LOCATION_PERMISSION);
            } else {
                if (locationManager == null) {
                    return;
                };
                Location location =  locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    //无定位权限的情况
                    recyclerView.setVisibility(View.GONE);
                    permissionTipLayout.setVisibility(View.VISIBLE);
                    showPermissionDeniedDialog();
                } else {
                    updateLocationState();
                }
            }
        } else {
            // On other devices both permissions must be granted before the GPS check runs.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                updateLocationState();
            } else {
                requestPermissions(locationPermissions, REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    private void updateLocationState() {
        // Only the GPS provider counts here, so with network-only location the tip layout and the
        // GPS dialog are still shown.
        boolean gpsEnabled = isGpsEnabled();
        if (gpsEnabled) {
            permissionTipLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Only the first check that finds GPS on loads the list automatically.
            if (firstLoad) {
                loadNearbyLiveList();
                firstLoad = false;
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            permissionTipLayout.setVisibility(View.VISIBLE);
            showGpsDisabledDialog();
        }
    }

    private void loadNearbyLiveList() {
        // Coordinates are resolved in this order: the last known fix, then the saved per-user
        // pair, then whatever the fields already hold (the defaults at first).
        Location location = findLastLocation(activity);
        if (location == null) {
            String lon = SharedPreferencesTool.getString2(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "longitude");
            String lat = SharedPreferencesTool.getString2(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "latitude");
            // Both saved strings must be present; if either is missing, the fields stay unchanged.
            if (lon != null && lat != null) {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(lon);
            }
        } else {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            // A fresh fix is saved under the current user's id, so a later load without a fix can
            // reuse it.
            SharedPreferencesTool.putValue(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "longitude", String.valueOf(longitude));
            SharedPreferencesTool.putValue(activity, UserInfoManager.INSTANCE.getUserIdtoString(), "latitude", String.valueOf(latitude));
        }
        HttpAction.getInstance().requestNearbyLive(AppConfig.NEARBY_LIVE_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                         String.valueOf(longitude), String.valueOf(latitude), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Only onSuccess is handled. The response reaches doHandler through the fragment's
                // handler, and nothing is posted when the handler is null.
                if (fragmentHandler != null) {
                    fragmentHandler.obtainMessage(MSG_LOAD_NEARBY, response).sendToTarget();
                }
            }

        });
    }

    // 获取系统最后一次定位信息
    private Location findLastLocation(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        // getProviders(true) lists only enabled providers. Network is preferred over GPS when both
        // are enabled.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }
        // locationProvider is a field that is never reset. When neither provider is enabled now,
        // the provider chosen by an earlier call is used again, and null is returned only if none
        // was ever chosen.
        if (locationProvider == null) {
            return null;
        }
        // Can be null when the chosen provider has no cached fix; loadNearbyLiveList then falls
        // back to the saved coordinates.
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
            return location;
        } else {
            return null;
        }
    }

    private void showPermissionDeniedDialog() {
        final LinkMicDialog dialog = new LinkMicDialog();
        dialog.showCustom(activity, "提示", "位置信息功能无法正常使用，\n请从设置->权限管理界面开启", "取消",
                "确定", new LinkMicDialog.Callback() {
                    @Override
                    public void onCancel() {
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onConfirm() {
                        dialog.dismissDialog();
                        // On the two brands checked here, confirming opens this app's details
                        // settings page; elsewhere confirm only closes the dialog.
                        if ("OPPO".equals(Build.BRAND) || "vivo".equals(Build.BRAND)) {
                            Intent localIntent = new Intent();
                            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            startActivity(localIntent);
                        }
                    }
                });
        dialog.showDialog();
    }

    private void showGpsDisabledDialog() {
        final LinkMicDialog dialog = new LinkMicDialog();
        dialog.showCustom(activity, "提示", "请开启GPS定位服务", "取消", "确定", new LinkMicDialog.Callback() {
            @Override
            public void onCancel() {
                dialog.dismissDialog();
            }

            @Override
            public void onConfirm() {
                dialog.dismissDialog();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Control returns to onActivityResult, which checks GPS again whatever the
                // resultCode.
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            }
        });
        dialog.showDialog();
    }

    private boolean isGpsEnabled() {
        boolean result = false;

        LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Stays false when no LocationManager is available.
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works like updateLocationState but shows no GPS dialog on failure, so returning from
        // settings with GPS still off leaves the tip layout up without reopening the dialog.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            boolean gpsEnabled = isGpsEnabled();
            if (gpsEnabled) {
                permissionTipLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (firstLoad) {
                    loadNearbyLiveList();
                    firstLoad = false;
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                permissionTipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Same brand-specific rule as checkLocationPermission. While both permissions
                // remain denied, the settings hint is shown.
                if ("OPPO".equals(Build.BRAND) || "vivo".equals(Build.BRAND)) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        recyclerView.setVisibility(View.GONE);
                        permissionTipLayout.setVisibility(View.VISIBLE);
                        showPermissionDeniedDialog();
                    } else {
                        final LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager == null) {
                            return;
                        }
                        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location == null) {
                            //无定位权限的情况
                            recyclerView.setVisibility(View.GONE);
                            permissionTipLayout.setVisibility(View.VISIBLE);
                            showPermissionDeniedDialog();
                        } else {
                            updateLocationState();
                        }
                    }
                } else {
                    // Only grantResults[0] is read, and that is coarse location because it comes
                    // first in locationPermissions. For example, coarse granted with fine denied
                    // still goes on to updateLocationState.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        updateLocationState();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        permissionTipLayout.setVisibility(View.VISIBLE);
                        // An empty permissions array counts as shouldShow, so no dialog appears.
                        // When no rationale should be shown, such as after the user chose not to
                        // be asked again, the settings dialog appears.
                        boolean shouldShow = permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);
                        if (!shouldShow) {
                            showPermissionDeniedDialog();
                        }
                    }
                }
                break;
        }
    }

    public void onPermissionButtonClick(View view) {
        // Dispatches by view id; only bt_set_permission is handled.
        switch (view.getId()) {
            case R.id.bt_set_permission:
                requestPermissions(locationPermissions, REQUEST_LOCATION_PERMISSION);
                break;
        }
    }

    @Override
    public void onLazyLoad() {
        // The first lazy load runs the full permission and GPS check.
        checkLocationPermission();
    }

    @Override
    public void onVisible() {
        // The check repeats on every visible event, so dialogs can appear again; firstLoad keeps
        // this from fetching the list again.
        checkLocationPermission();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }
}
