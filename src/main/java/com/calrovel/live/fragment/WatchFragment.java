/*
 * Runs the host's pre-broadcast setup screen: it collects a room title, a cover image, an optional
 * six-character room code and the device location, shows a server announcement, and starts the
 * live session over HTTP. Network callbacks and the GPS step post messages to fragmentHandler, and
 * doHandler handles them by code: 0x01 location, 0x0B announcement, 0x105 start-live result, 0x120
 * push URL, 0x106 cover upload. The hosting activity is told about every user action and result
 * through PushListener, which onAttach takes from the context. showStartPanel must run before the
 * panel is usable: it wires the click listeners and creates pictureObtain and commDialog, which
 * later steps use. A successful start chains 0x105 into requestStartLiveInfo and then into the
 * 0x120 push-URL callback.
 */
package com.calrovel.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.quararen.toast.ToastUtil;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.galmeto.base.bean.PushUrlModel;
import com.calrovel.live.model.StartLiveModel;
import com.calrovel.live.model.base.CommonArrayModel;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.room.dialog.AnnouncementDialog;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.GpsTracker;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.view.MarqueTextView;
import com.galmeto.base.bean.live.LiveModel;
import com.galmeto.base.dialog.CommDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.calrovel.live.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class WatchFragment extends BaseFragment implements DialogCallback {

  TextView titleView;

  ImageView backButton;
  TextView switchCameraView;
  TextView locationView;
  TextView privateRoomView;
  LinearLayout barLayout;
  LinearLayout announceLayout;

  LinearLayout shareLayout;
  ImageButton wechatFriendButton;

  ImageButton wechatButton;
  ImageButton qqButton;

  ImageButton qzoneButton;
  ImageView addPicView;
  EditText titleInput;
  Button startLiveButton;
  RelativeLayout startPanel;

  Button beautyButton;

  View beautyView;

  public NBSTraceUnit traceUnit;

  /**
   * Captured from titleInput when start is tapped, then reused in 0x105 as the title of the
   * LiveModel handed to the listener.
   */
  private String roomTitle;

  private PictureObtain pictureObtain;
  private Uri imageUri;
  private PushListener listener;

  /**
   * Stays null until a cover upload succeeds (0x106). If it is still null when start is tapped,
   * the user's avatar is used as the cover.
   */
  private String coverUrl = null;

  private boolean frontCamera = false;

  /**
   * Tracks whether the beauty panel is open. The beauty button toggles it, and both the overlay
   * tap and closeBeautyPanel reset it to false.
   */
  private boolean beautyOn = false;

  /**
   * Defaults that are sent with startLive only until the 0x01 message copies the tracker's own
   * address and coordinates over them.
   */
  private String location = "";
  double latitude = 39.9;
  double longitude = 116.39;
  /**
   * Set by showStartPanel and used as both the AV room id and the chat room id, in the request and
   * in the LiveModel.
   */
  private String roomId;
  private GpsTracker gpsTracker;
  private String pushUrl;
  /**
   * Created in showStartPanel; while it is null, a failed start shows no error dialog.
   */
  private CommDialog commDialog;

  /**
   * Six single-character boxes that mirror the hidden codeInput one position each; the wrapping
   * layout is shown only when App.cryptCode is 1.
   */
  private RelativeLayout inputCodeLayout;
  private TextView codeView1;
  private TextView codeView2;
  private TextView codeView3;
  private TextView codeView4;
  private TextView codeView5;
  private TextView codeView6;

  private EditText codeInput;
  private TextView confirmView;
  private String announcementContent;

  private AnnouncementDialog announcementDialog;
  private MarqueTextView announceText;
  /**
   * Must match the 0x0B case in doHandler, which renders the announcement this message signals.
   */
  private final int announceMessage = 0x0B;

  private String shareTitle;//分享的标题
  private String shareText;
  private String shareImageUrl;
  private String siteUrl;
  private String siteName;
  private String shareUrl;
  /**
   * Sent unchanged, along with shareType, in every share report.
   */
  private String extra = "";

  private String shareType;
  private String userId;

    /*********** 分享结果反馈监听器，以实现各种回调事件 */

  /**
   * 各个平台分享之后的响应事件监听器
   */
  public PlatformActionListener shareListener = new PlatformActionListener() {
    // A completed share on any platform shows the success toast and reports the share to the
    // server.
    @Override
    public void onComplete(Platform platform, int messageID, HashMap<String, Object> hashMap) {
      ToastUtils.showToast(getContext(), "分享成功");
      reportShare();
    }

    @Override
    public void onError(Platform platform, int messageID, Throwable throwable) {
    }

    // For the QQ and QZone platforms a cancel callback is also treated as a finished share, with
    // the toast and the report. Cancels from the WeChat platforms are ignored.
    @Override
    public void onCancel(Platform platform, int messageID) {
      if (platform.getName().equals("QQ") || platform.getName().equals("QZone")) {
        ToastUtils.showToast(getContext(), "分享成功");
        reportShare();
      }
    }
  };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException if the host is not NewRoomActivity; setListener can
    // replace this listener later.
    this.listener = (NewRoomActivity) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Instrumentation begin/end calls bracket view creation, so the end call must stay before the
    // return.
    NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.WatchFragment", container);
    View view =
        inflater.inflate(R.layout.fragment_watch, container, false);

    // Picks a random template from App.listShare, so that list must be non-empty here:
    // Random.nextInt(0) throws IllegalArgumentException.
    initShareContent();//初始化分享内容

    backButton = (ImageView) view.findViewById(R.id.btn_back);
    titleView = (TextView) view.findViewById(R.id.title);
    barLayout = (LinearLayout) view.findViewById(R.id.layout_bar);
    announceLayout = (LinearLayout) view.findViewById(R.id.llAnnounce);
    shareLayout = (LinearLayout) view.findViewById(R.id.llShare);
    wechatFriendButton = (ImageButton) view.findViewById(R.id.btnShareWechatFriend);
    wechatButton = (ImageButton) view.findViewById(R.id.btnShareWechat);
    qqButton = (ImageButton) view.findViewById(R.id.btnShareQQ);
    qzoneButton = (ImageButton) view.findViewById(R.id.btnShareQQFriend);
    addPicView = (ImageView) view.findViewById(R.id.addPic);
    titleInput = (EditText) view.findViewById(R.id.liveTitle);
    startLiveButton = (Button) view.findViewById(R.id.startLive);
    startPanel = (RelativeLayout) view.findViewById(R.id.startPanel);
    // Kept hidden until showStartPanel supplies a room id and wires the buttons.
    startPanel.setVisibility(View.GONE);
    switchCameraView = (TextView) view.findViewById(R.id.tv_switch_camera);
    beautyButton = (Button) view.findViewById(R.id.btn_use_beauty);
    beautyView = view.findViewById(R.id.view_beauty);
    privateRoomView = (TextView) view.findViewById(R.id.tv_private_room);
    locationView = (TextView) view.findViewById(R.id.tv_location);
    codeView1 = (TextView) view.findViewById(R.id.tvCode1);
    codeView2 = (TextView) view.findViewById(R.id.tvCode2);
    codeView3 = (TextView) view.findViewById(R.id.tvCode3);
    codeView4 = (TextView) view.findViewById(R.id.tvCode4);
    codeView5 = (TextView) view.findViewById(R.id.tvCode5);
    codeView6 = (TextView) view.findViewById(R.id.tvCode6);
    codeInput = (EditText) view.findViewById(R.id.editCode);
    confirmView = (TextView) view.findViewById(R.id.tvConfirm);
    inputCodeLayout = (RelativeLayout) view.findViewById(R.id.rlInputCode);
    announceText = (MarqueTextView) view.findViewById(R.id.mtvAnnounce);
    // When App.cryptCode is 1, the code entry replaces the share row. Otherwise the share buttons
    // show and no code is asked for.
    if (App.cryptCode == 1) {
      inputCodeLayout.setVisibility(View.VISIBLE);
      shareLayout.setVisibility(View.GONE);
    } else {
      inputCodeLayout.setVisibility(View.GONE);
      shareLayout.setVisibility(View.VISIBLE);
    }
    // Each length writes only its newest character and clears the boxes after it; earlier boxes
    // keep what shorter lengths wrote. Typing 1,2,3 fills boxes 1 to 3, and deleting back to
    // length 2 rewrites box 2 and clears 3 to 6. Lengths 1 and 5 disable confirm, length 6 enables
    // it, and length 0 or above 6 clears every box and disables it.
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 1) {
          codeView1.setText(String.valueOf(s.charAt(0)));
          updateConfirmButton(false);
          codeView2.setText("");
          codeView3.setText("");
          codeView4.setText("");
          codeView5.setText("");
          codeView6.setText("");
        } else if (s.length() == 2) {
          codeView2.setText(String.valueOf(s.charAt(1)));
          codeView3.setText("");
          codeView4.setText("");
          codeView5.setText("");
          codeView6.setText("");
        } else if (s.length() == 3) {
          codeView3.setText(String.valueOf(s.charAt(2)));
          codeView4.setText("");
          codeView5.setText("");
          codeView6.setText("");
        } else if (s.length() == 4) {
          codeView4.setText(String.valueOf(s.charAt(3)));
          codeView5.setText("");
          codeView6.setText("");
        } else if (s.length() == 5) {
          codeView5.setText(String.valueOf(s.charAt(4)));
          updateConfirmButton(false);
          codeView6.setText("");
        } else if (s.length() == 6) {
          codeView6.setText(String.valueOf(s.charAt(5)));
          updateConfirmButton(true);
        } else {
          updateConfirmButton(false);
          codeView1.setText("");
          codeView2.setText("");
          codeView3.setText("");
          codeView4.setText("");
          codeView5.setText("");
          codeView6.setText("");
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Both calls start work whose results arrive later through fragmentHandler: the announcement
    // after its HTTP reply, the location as soon as 0x01 is handled.
    loadAnnouncement();
    startGpsTracking();
    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.WatchFragment");
    return view;
  }

  /**
   * Reuses one dialog instance; the isAdded check keeps a second show from being attempted while
   * it is already attached.
   */
  private void showAnnouncement(String announce) {
    if (announcementDialog == null) {
      announcementDialog = new AnnouncementDialog();
    }
    if (!announcementDialog.isAdded()) {
      announcementDialog.setAnnouncement(announce);
      announcementDialog.show(getChildFragmentManager(), "announcementDialog");
    }
  }

  /**
   * Switches the confirm box between the gold, enabled style and the dark, disabled style. With no
   * context neither branch runs, so the state is left as it was.
   */
  public void updateConfirmButton(boolean state) {
    if (state && getContext() != null) {
      confirmView.setBackgroundResource(R.drawable.shape_round_gold_2radius);
      confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_2B2B2B));
      confirmView.setEnabled(true);
    }

    if (!state && getContext() != null) {
      confirmView.setBackgroundResource(R.drawable.shape_round_37363d_2radius);
      confirmView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      confirmView.setEnabled(false);
    }
  }

  /**
   * Implemented by the host activity, which receives every camera, beauty, navigation and
   * start-live event from this screen.
   */
  public interface PushListener {

    void onLiveStarted(LiveModel mLiveModel);

    void onCoverResult();

    void onSwitchCamera();

    void onBeautyOpen();

    void onBeautyClose();

    void onCameraOpen();

    void onBack();

    void onPushUrlReceived(String pushUrl);
  }

  public void setListener(PushListener listener) {
    this.listener = listener;
  }

  /**
   * The 0x01 message is posted at once, so the location shown is whatever the tracker reports at
   * that moment; nothing here waits for a later fix.
   */
  private void startGpsTracking() {
    gpsTracker = new GpsTracker(getContext());
    fragmentHandler.obtainMessage(0x01).sendToTarget();
  }

  /**
   * Clicks on these views reach onClick only after this call registers them. It also creates
   * pictureObtain, which onCamera, onAlbum and onActivityResult rely on, so they must not run
   * first.
   */
  public void showStartPanel(String roomId) {
    this.roomId = roomId;
    startPanel.setVisibility(View.VISIBLE);
    startPanel.postInvalidate();

    backButton.setOnClickListener(this);
    addPicView.setOnClickListener(this);
    startLiveButton.setOnClickListener(this);
    switchCameraView.setOnClickListener(this);
    beautyButton.setOnClickListener(this);
    beautyView.setOnClickListener(this);
    privateRoomView.setOnClickListener(this);
    confirmView.setOnClickListener(this);
    qqButton.setOnClickListener(this);
    qzoneButton.setOnClickListener(this);
    wechatButton.setOnClickListener(this);
    wechatFriendButton.setOnClickListener(this);

    pictureObtain = new PictureObtain();
    commDialog = new CommDialog();
  }

  /**
   * Uses only the first element of the response's data list. A non-success code or an empty list
   * posts nothing, so the announcement row keeps its layout state.
   */
  private void loadAnnouncement() {
    HttpAction.getInstance().requestAnnouncement(AppConfig.announcementUrl, new HttpBusinessCallback() {
      @Override
      public void onSuccess(String result) {
        super.onSuccess(result);
        CommonArrayModel model = JsonUtil.getInstance().fromJson(result,
            new TypeToken<CommonArrayModel>() {
            }.getType());
        if (model.data == null || model.data.size() == 0 || !HttpAction.isSuccess(model.code)) {
          return;
        }
        announcementContent = (String) model.data.get(0);
        fragmentHandler.obtainMessage(announceMessage).sendToTarget();
      }
    });
  }

  /**
   * Blocks starting while the code panel is still visible in code mode; pressing confirm hides
   * that panel, after which this returns true.
   */
  private boolean checkRoomPassword() {
    if (App.cryptCode == 1 && getContext() != null && inputCodeLayout.getVisibility() == View.VISIBLE) {
      ToastUtil.show(getContext(), "请设置6位房间密码");
      return false;
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v, this);
    super.onClick(v);

    switch (v.getId()) {

      // The dialog calls back into onCamera or onAlbum through the DialogCallback interface this
      // fragment implements.
      case R.id.addPic:  //点击添加图片
        DialogchangHeadImage dialog = new DialogchangHeadImage();
        dialog.showHeadDialog(getActivity(), this);
        break;
      case R.id.btn_back:

        if (listener != null) {
          listener.onBack();
        }
        break;

      // Opening swaps the start panel for the beauty view. Closing from this button only notifies
      // the listener and leaves both views as they are.
      case R.id.btn_use_beauty:
        if (!beautyOn) {
          beautyOn = true;

          if (listener != null) {
            listener.onBeautyOpen();
          }
          startPanel.setVisibility(View.GONE);
          beautyView.setVisibility(View.VISIBLE);
        } else {
          beautyOn = false;

          if (listener != null) {
            listener.onBeautyClose();
          }
        }
        break;
      case R.id.startLive:
        // The request is sent only when Utility.isFastDoubleClick(false) returns true; otherwise
        // the tap falls through to break.
        if (Utility.isFastDoubleClick(false))
        {
          if(!checkRoomPassword()){
            // This early return skips the exit call at the bottom, so it must call
            // onClickEventExit itself to keep the instrumentation balanced.
            NBSActionInstrumentation.onClickEventExit();
            return;
          }

          if (this.coverUrl == null) {
            this.coverUrl = UserInfoManager.INSTANCE.getUserInfo().getAvatar();
          }
          App.isCurrentStatePK = false;
          // The loading dialog started here is dismissed in both branches of the 0x105 handling.
          LoadingDialog.resetLoading(getActivity());

          roomTitle = titleInput.getText().toString().trim();
          // The room id is passed twice (AV and chat room), together with the last coordinates
          // copied in 0x01 and the code stored by confirm in App.secretPsd.
          HttpAction
              .getInstance()
              .startLive(AppConfig.startLiveUrl, UserInfoManager.INSTANCE.getUserIdtoString(),
                  UserInfoManager.INSTANCE.getToken(), UserInfoManager.INSTANCE.getUserName(),
                  UserInfoManager.INSTANCE.getUserInfo().getAvatar(),
                  roomTitle, this.coverUrl, this.roomId, this.roomId, latitude, longitude,
                  location, 1, App.secretPsd, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String result) {
                      super.onSuccess(result);
                      // The raw JSON is posted as 0x105 so that parsing and UI updates happen in
                      // doHandler.
                      if (result != null && fragmentHandler != null) {
                        fragmentHandler.obtainMessage(0x105, result).sendToTarget();
                      }
                    }
                  });
        }
        break;
      case R.id.tv_switch_camera:

        frontCamera = !frontCamera;
        if (listener != null) {
          listener.onSwitchCamera();
        }
        break;
      // Tapping the beauty overlay closes it the same way closeBeautyPanel does, and brings back
      // the start panel.
      case R.id.view_beauty:
        beautyOn = false;
        if (listener != null) {
          listener.onBeautyClose();
        }
        startPanel.setVisibility(View.VISIBLE);
        beautyView.setVisibility(View.GONE);

        break;
      case R.id.tv_private_room:
        // Private rooms need a numeric VIP level of at least 3: a null or empty level, or for
        // example "2", gets the toast, while "3" opens the password dialog. A non-numeric level
        // makes parseInt throw NumberFormatException.
        if (UserInfoManager.INSTANCE.getUserInfo().getVip_level() == null
            || UserInfoManager.INSTANCE.getUserInfo().getVip_level().isEmpty()) {
          ToastUtils.showToast(getActivity(), "银冠以下贵族无法开启私密直播间");
        } else {
          int vipLevel = Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getVip_level());
          if (vipLevel < 3) {
            ToastUtils.showToast(getActivity(), "银冠以下贵族无法开启私密直播间");
          } else {
            PasswordFragmentDialog dialogFragment = new PasswordFragmentDialog();
            dialogFragment.show(getFragmentManager(), "dialog");
          }
        }
        break;

      // Only reachable with six characters, since confirm is enabled only at length 6. The code is
      // saved in App.secretPsd for startLive, and hiding the panel lets checkRoomPassword pass.
      case R.id.tvConfirm:
        inputCodeLayout.setVisibility(View.GONE);
        App.secretPsd = codeInput.getText().toString();
        App.cryptCode = 1;
        if(getContext() != null){
          com.calrovel.live.utils.Utility.hideKeyboard(codeInput, getContext());
        }
        break;

      // Builds the WeChat Moments share from the fields that initShareContent filled; results go
      // to shareListener.
      case R.id.btnShareWechatFriend: {

        //分享到微信朋友圈

        Platform.ShareParams  sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setText(shareText);
        sp.setImageUrl(shareImageUrl);
        sp.setUrl(shareUrl);
        sp.setShareType(4);

        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(shareListener); // 设置分享事件回调
        // 执行图文分享
        wechatMoments.share(sp);
      }
      break;

      // Same parameters as the Moments case, sent to the WeChat platform instead.
      case R.id.btnShareWechat: {

        //微信分享

        Platform.ShareParams  sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setText(shareText);
        sp.setImageUrl(shareImageUrl);
        sp.setUrl(shareUrl);
        sp.setShareType(4);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
        // 执行图文分享
        wechat.share(sp);
      }
      break;
      // QQ and QZone share through shareToPlatform, which adds the title URL and site fields.
      case R.id.btnShareQQ: {
        //QQ分享
        shareToPlatform(QQ.NAME);
      }
      break;

      case R.id.btnShareQQFriend: {
        //QQ空间分享
        shareToPlatform(QZone.NAME);
      }
      break;
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  @Override
  public void onResume() {
    NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.WatchFragment");
    super.onResume();
    NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.WatchFragment");
  }

  @Override
  public void doHandler(Message msg) {
    super.doHandler(msg);
    switch (msg.what) {
      // Shows or hides the announcement row, then pops the dialog at most once per calendar day
      // per user. The stored time is in milliseconds and is divided by 1000 before the isToday
      // check; -1 is treated as never shown. The timestamp is saved only when the dialog actually
      // opens.
      case 0x0B:
        if (TextUtils.isEmpty(announcementContent)) {
          announceLayout.setVisibility(View.GONE);
        } else {
          announceLayout.setVisibility(View.VISIBLE);
          announceText.setText(announcementContent);
        }
        Long lastTime = SharedPreferencesTool.getLong2(getActivity()
            , "announceTime",
            UserInfoManager.INSTANCE.getUserIdtoString());
        if (lastTime != -1 && Utility.isToday(lastTime / 1000)) {
          return;
        }
        if (!TextUtils.isEmpty(announcementContent)) {
          showAnnouncement(announcementContent);
          SharedPreferencesTool.putValue(getActivity()
              , "announceTime",
              UserInfoManager.INSTANCE.getUserIdtoString()
              , System.currentTimeMillis());
        }
        break;
      // Copies the tracker's address and coordinates into the fields startLive sends. A null or
      // empty address displays "未知".
      case 0x01:

        if (gpsTracker != null) {
          location = gpsTracker.getAddress();
          latitude = gpsTracker.getLatitude();
          longitude = gpsTracker.getLongitude();

        }
        if (location != null && !location.equals("")) {
          locationView.setText(location);
        } else {
          locationView.setText("未知");
        }
        break;

      // Success here means errorCode is exactly "0". The LiveModel is assembled from local state
      // (title, cover, room id, code) plus server fields (anchor, VIP level, stream URL, star).
      // The user's level goes through parseInt, which throws on a non-numeric value.
      case 0x0105:
        CommonParseModel<StartLiveModel> parseModel =
            JsonUtil.getInstance().fromJson(msg.obj.toString(),
                new TypeToken<CommonParseModel<StartLiveModel>>() {
                }.getType());
        if (parseModel != null && parseModel.errorCode != null && parseModel.errorCode.equals("0")) {

          LiveModel mLiveModel = new LiveModel();
          mLiveModel.setTitle(roomTitle);
          mLiveModel.setXanchor(parseModel.data.getXanchor());
          mLiveModel.setAdmireCount(0);
          mLiveModel.setCover(coverUrl);
          mLiveModel.setAvRoomId(roomId);
          mLiveModel.setChatRoomId(roomId);
          mLiveModel.setWatchCount(0L);
          mLiveModel.setVip_level(parseModel.data.getVip_level());
          mLiveModel.setLevel(Integer.parseInt(UserInfoManager.INSTANCE.getUserInfo().getLevel()));
          mLiveModel.setShow(false);
          mLiveModel.setRoom_password(App.secretPsd);
          mLiveModel.setPre("0");
          mLiveModel.setSteamurl(parseModel.data.getSteamurl());
          mLiveModel.setStar(parseModel.data.getStar());

          LiveModel.HostBean mHostBean = new LiveModel.HostBean();
          mHostBean.setUsername(UserInfoManager.INSTANCE.getUserName());
          mHostBean.setUid(UserInfoManager.INSTANCE.getUserIdtoString());
          mHostBean.setAvatar(UserInfoManager.INSTANCE.getUserInfo().getAvatar());
          mLiveModel.setHost(mHostBean);
          // The start panel is hidden only when a listener received the model; loading is
          // dismissed and the push URL requested either way.
          if (listener != null) {
            listener.onLiveStarted(mLiveModel);
            if (startPanel != null) {
              startPanel.setVisibility(View.GONE);
            }
          }

          LoadingDialog.dismissLoading();
          requestStartLiveInfo();//加载用户正在直播间信息
        } else {
          // On failure the server's errorInfo, or an empty message if parsing failed, is shown in
          // a dialog. Confirming calls onBack, so the host leaves the screen.
          LoadingDialog.dismissLoading();

          if (commDialog != null)
            commDialog.CommDialog(getActivity(), "开播提示", parseModel != null ? parseModel.errorInfo : "", true,
                R.color.color_ff7800, "确认", "取消", new CommDialog.Callback() {
                  @Override
                  public void onOK() {
                    if(listener != null){
                      listener.onBack();
                    }
                  }

                  @Override
                  public void onCancel() {

                  }
                });

        }
        break;
      // 0x0120 equals 0x120, the code requestStartLiveInfo posts. Unlike 0x105, success here is
      // judged by HttpFunction.isSuccess on code rather than by errorCode.
      case 0x0120:
        CommonParseModel<PushUrlModel> parsePushModel =
            JsonUtil.getInstance().fromJson(msg.obj.toString(),
                new TypeToken<CommonParseModel<PushUrlModel>>() {
                }.getType());
        if (parsePushModel != null && HttpFunction.isSuccess(parsePushModel.code)) {
          pushUrl = parsePushModel.data.pushUrl;
          DebugLogs.log("MAY_LOG------->推流地址-->pushUrl==");
          if (listener != null) {
            listener.onPushUrlReceived(pushUrl);
          }
        }
        break;

      // A successful upload replaces coverUrl with the returned message. A failure keeps the
      // previous value, so start may still fall back to the avatar.
      case 0x106:
        CommonParseModel<String> cp =
            (CommonParseModel<String>) JsonUtil.getInstance().fromJson(msg.obj.toString(),
                new TypeToken<CommonParseModel<String>>() {
                }.getType());
        if (cp != null && HttpFunction.isSuccess(cp.code)) {
          coverUrl = cp.message;
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // For request code 262 the listener hears onCoverResult 200 ms later whatever the result code,
    // so a cancelled camera still notifies it.
    if (listener != null && requestCode == 262) {
      fragmentHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          listener.onCoverResult();
        }
      }, 200);
    }
    // -1 is Activity.RESULT_OK, so cancelled picks and crops do nothing further.
    if (resultCode == -1) {
      switch (requestCode) {
        // The camera photo is added to the gallery, then cropped to 800x800, with the crop
        // returning as 264.
        case 262:
          imageUri = pictureObtain.getPhotoUri(getContext());
          pictureObtain.refreshGallery(getActivity(), imageUri);
          pictureObtain.cropPhoto(this, imageUri, 264, 800, 800);
          break;

        // The gallery pick is cropped into a fresh URI, which case 264 then reads from imageUri.
        case 263:
          if (data != null) {
            imageUri = pictureObtain.createCropUri();
            pictureObtain.cropPhotoTo(this, data.getData(), imageUri,
                264, 800, 800);
          }
          break;
        // Reads the cropped file, encodes it as Base64, previews it and uploads it as "cover"; the
        // reply arrives as 0x106. A missing file returns quietly, and any exception during decode
        // or upload is only printed.
        case 264:

          String imagePath = pictureObtain.getImagePath(getActivity(), imageUri);

          File file = new File(imagePath);
          if (!file.exists()) {
            return;
          }

          try {
            Bitmap bitmap = pictureObtain.decodeBitmap(imagePath);
            String imgStr = pictureObtain.bitmapToBase64(bitmap);

            GlideHelper.loadImage(addPicView, imageUri.getPath());

            HttpAction.getInstance().uploadImage(AppConfig.uploadImageUrl, "cover", imgStr,
                UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(),
                new HttpBusinessCallback() {
                  @Override
                  public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (result != null && fragmentHandler != null) {
                      fragmentHandler.obtainMessage(0x106, result).sendToTarget();
                    }
                  }
                });

          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  //请求当前用户开播信息
  private void requestStartLiveInfo() {

    // Asks for the current user's live info after a successful start; the JSON reply is posted as
    // 0x120 to deliver the push URL.
    HttpAction.getInstance().requestPushUrl(AppConfig.liveInfoUrl,
            UserInfoManager.INSTANCE.getUserIdtoString(),
            UserInfoManager.INSTANCE.getToken(),
            new HttpBusinessCallback() {
              @Override
              public void onSuccess(String result) {
                super.onSuccess(result);
                if (result != null && fragmentHandler != null) {
                  fragmentHandler.obtainMessage(0x120, result).sendToTarget();
                }
              }
            });
  }

  /**
   * The listener is told before the camera launches with request code 262, which onActivityResult
   * matches.
   */
  @Override
  public void onCamera() {
    if (listener != null) {
      listener.onCameraOpen();
    }
    pictureObtain.takePhoto(this, getActivity(), 262);
  }

  /**
   * Gallery picks use request code 263, which onActivityResult turns into a crop.
   */
  @Override
  public void onAlbum() {
    pictureObtain.choosePhoto(this, 263);
  }

  /**
   * Required by DialogCallback but not needed on this screen, so both are empty.
   */
  @Override
  public void onFamale() {

  }

  @Override
  public void onMalF() {

  }

  /**
   * Lets the host close the beauty panel with the same effect as tapping the overlay.
   */
  public void closeBeautyPanel() {
    beautyOn = false;
    if (listener != null) {
      listener.onBeautyClose();
    }
    startPanel.setVisibility(View.VISIBLE);
    beautyView.setVisibility(View.GONE);
  }

  /**
   * Fills the share fields once per view creation. For example, a template "%s is live" with user
   * name Ann gives the text "Ann is live", and the title becomes the name followed by the user id
   * in parentheses. The share URL is shareUrlPrefix plus the user id.
   */
  void initShareContent() {
    Random random = new Random();
    int pos = random.nextInt(App.listShare.size());
    shareText = App.listShare.get(pos).replace("%s", UserInfoManager.INSTANCE.getUserName());
    shareTitle = UserInfoManager.INSTANCE.getUserName() + "(" + UserInfoManager.INSTANCE.getUserId() + ")";
    shareImageUrl = UserInfoManager.INSTANCE.getUserInfo().getAvatar();
    siteName = getContext().getString(R.string.app_name);
    siteUrl = AppConfig.officialSiteUrl;
    userId = UserInfoManager.INSTANCE.getUserIdtoString();
    shareUrl = AppConfig.shareUrlPrefix + userId;
    shareType = "0";
  }

  /**
   * 分享至对应的平台
   *
   * @param name QQ.NAME,QZone.NAME
   */
  public void shareToPlatform(String name) {
    // Parameters are built only for QQ.NAME and QZone.NAME; for any other name sp stays null when
    // it reaches share.
    Platform.ShareParams sp = null;
    if (name.equals(QQ.NAME)) {
      sp = new Platform.ShareParams();
      sp.setText(shareText);
    } else if (name.equals(QZone.NAME)) {
      sp = new Platform.ShareParams();
      sp.setText(shareText);
    }
    if (sp != null) {
      if (shareImageUrl != null) {
        sp.setImageUrl(shareImageUrl);
      }
      sp.setTitle(shareTitle);
      sp.setTitleUrl(shareUrl);
      sp.setImageUrl(shareImageUrl);
      sp.setUrl(shareUrl);
      sp.setSite(siteName);
      sp.setSiteUrl(siteUrl);
    }
    Platform platform = ShareSDK.getPlatform(name);
    platform.setPlatformActionListener(shareListener); // 设置分享事件回调
    platform.share(sp);
  }

  /**
   * 上报分享
   **/
  private void reportShare() {

    HttpAction.getInstance().reportShare(AppConfig.shareReportUrl, userId
            , UserInfoManager.INSTANCE.getUserIdtoString(),
            UserInfoManager.INSTANCE.getToken(), shareType, extra
        , new HttpBusinessCallback() {
          @Override
          public void onSuccess(String result) {
            super.onSuccess(result);
          }
        });
  }

  /**
   * These lifecycle overrides only add instrumentation calls around the base behavior, in a begin,
   * super, end order.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracingInFragment(getClass().getName());
    super.onCreate(savedInstanceState);
    NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
  }

  @Override
  public void onPause() {
    NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
    super.onPause();
  }

  @Override
  public void onStart() {
    NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.WatchFragment");
    super.onStart();
    NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.WatchFragment");
  }
}
