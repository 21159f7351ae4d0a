/*
 * Lets the user edit their profile: avatar, nickname, sex, birthday and signature. onCreateView
 * binds the views, wires the click handlers and the signature counter, and requests the user info.
 * Network callbacks post messages 257, 268 and 1 to fragmentHandler, and doHandler applies them to
 * the views. Header clicks open a head-image or sex dialog, which call back through the
 * DialogCallback methods; the birthday click opens a date picker. A new avatar passes from the
 * camera or album to the crop screen and then to upload, with onActivityResult chaining request
 * codes 262 or 263 into 264. saveUserInfo checks the edited fields and sends them, taking sex and
 * birthday from fields kept in step with the views.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.effects.view.RoundImageView;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.DialogCallback;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.model.uploadPicModle;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.DelHtml;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.DialogchangHeadImage;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.bean.user.MultInfoModel;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInfoFragment extends BaseFragment implements DialogCallback{
    public   NBSTraceUnit _nbs_trace;
    ImageView headImage;
    RelativeLayout headLayout;
    EditText nicknameEdit;
    LinearLayout nicknameLayout;
    TextView sexText;
    LinearLayout sexLayout;
    TextView birthdayText;
    LinearLayout birthdayLayout;
    EditText signEdit;
    LinearLayout signLayout;

    private RoundImageView verifyingImage;
    private TextView verifyingText;
    TextView signCountText;

    /**
     * Sex code sent on save: "1" is male and "2" is female, as set by onMalF and onFamale. It
     * defaults to "1" until cached or fetched info replaces it.
     */
    private String sex = "1";
    /**
     * Filled from login info when user info arrives and from the date picker afterwards. It is
     * sent unchanged on save and stays null until one of these sets it.
     */
    private String birthday;
    private PictureObtain pictureObtain;
    /**
     * Crop output URI shared across two activity results: it is set when the camera or album
     * result arrives and read back when the crop result (264) arrives.
     */
    private Uri imageUri;
    /**
     * Encoded form of the cropped bitmap, sent as the "avatar" value in the upload.
     */
    private String avatarData = null;
    private String nickname;
    /**
     * Written only by checkNickname and read by saveUserInfo right after that call.
     */
    private boolean nicknameValid;
    /**
     * A value of 0 hides the verifying badge and lets a click on the head image open the change
     * dialog. Any other value shows the badge, and that click does nothing.
     */
    private int avatarStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The begin and end instrumentation calls bracket the whole view creation, so the inflate
        // and the setup run between them.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment", container);
        View view = inflater.inflate(R.layout.fragment_edit_info, container, false);
        headImage = (ImageView) view.findViewById(R.id.headImage);
        headLayout = (RelativeLayout) view.findViewById(R.id.layout_head);
        nicknameEdit = (EditText) view.findViewById(com.luobo.video.R.id.nickname);
        nicknameLayout = (LinearLayout) view.findViewById(R.id.layout_nickname);
        sexText = (TextView) view.findViewById(R.id.six);
        sexLayout = (LinearLayout) view.findViewById(R.id.layout_six);
        birthdayText = (TextView) view.findViewById(R.id.birthday);
        birthdayLayout = (LinearLayout) view.findViewById(R.id.layout_birthday);
        signEdit = (EditText) view.findViewById(R.id.signContent);
        signLayout = (LinearLayout) view.findViewById(R.id.layout_sign);
        signCountText = (TextView) view.findViewById(R.id.tvTextNum);

        verifyingImage = (RoundImageView) view.findViewById(R.id.verifyingImg);
        verifyingText = (TextView) view.findViewById(R.id.tvVerifying);

        initViews(view);
        // Info is fetched once per view, so a return from the camera, album or crop screens keeps
        // the unsaved edits.
        loadUserInfo();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment");
        return view;
    }

    private void initViews(View view) {
        pictureObtain = new PictureObtain();
        headLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        // Seeds sex from cached user info, so the sex dialog can mark a value before the network
        // reply arrives.
        if (UserInfoManager.INSTANCE.getUserInfo() != null) {
            sex = UserInfoManager.INSTANCE.getUserInfo().getSex();
        }
        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length over 50, e.g. 12 characters gives "12/50".
                // Input itself is not cut here.
                int inputLength = charSequence.length();
                signCountText.setText(String.format("%s/50", inputLength));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment");
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            //加载用户信息
            case 257:
                MultInfoModel multInfoModel = (MultInfoModel) msg.obj;
                avatarStatus = multInfoModel.getAvatarstatus();
                if (avatarStatus == 0) {
                    verifyingImage.setVisibility(View.GONE);
                    verifyingText.setVisibility(View.GONE);
                } else {
                    verifyingImage.setVisibility(View.VISIBLE);
                    verifyingText.setVisibility(View.VISIBLE);
                }
                GlideHelper.loadImage(headImage, multInfoModel.getAvatar());
                // Any code other than "1" is shown as female. The sex field is overwritten, so a
                // later save sends the server's value unless the user picks another.
                String sex = multInfoModel.getSex();
                if (sex.equals("1")) {
                    sexText.setText("男");
                } else {
                    sexText.setText("女");
                }
                this.sex = sex;
                // The birthday comes from the cached login info rather than from the fetched
                // model.
                birthday = UserInfoManager.INSTANCE.getLoginInfo().getAge();
                birthdayText.setText(birthday);
                nicknameEdit.setText(multInfoModel.getNickname());
                signEdit.setText(multInfoModel.getSign());
                break;
            // Posted after a successful upload with the new avatar URL. avatarStatus was already
            // set from the upload result before posting, so the badge reflects that result. The
            // cached avatar is then updated and the loading dialog closed.
            case 268:
                if (avatarStatus == 0) {
                    verifyingImage.setVisibility(View.GONE);
                    verifyingText.setVisibility(View.GONE);
                } else {
                    verifyingImage.setVisibility(View.VISIBLE);
                    verifyingText.setVisibility(View.VISIBLE);
                }
                GlideHelper.loadImage(headImage, msg.obj.toString());
                UserInfoManager.INSTANCE.updateUserAvatar(msg.obj.toString());
                LoadingDialog.dismissLoading();
                break;
            // Posted by the upload's onFailure callback.
            case 1:
                LoadingDialog.dismissLoading();
                ToastUtils.show(getActivity(),"头像上传失败!");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_head:
                // The head image can be changed only while avatarStatus is 0.
                if (avatarStatus == 0) {
                    new DialogchangHeadImage<>().showHeadDialog(getActivity(), this);
                }
                break;
            case R.id.layout_six:
                // Passes the current sex code so the dialog can show the present choice.
                new DialogchangHeadImage<>().showSexDialog(getActivity(), this,sex);
                break;
            case R.id.layout_birthday:
                showDatePicker();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Does nothing when detached from an activity. Otherwise it opens on today's date within
     * 1900-01-01 to 2018-01-01. Wheel listeners keep the title as year-month-day, and the listener
     * set last stores the picked date.
     */
    private void showDatePicker() {
        if (getActivity() == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        final DatePicker datePicker = new DatePicker(getActivity());

        datePicker.setCanceledOnTouchOutside(true);
        datePicker.g(true);

        datePicker.setTopLineColor(Color.parseColor("#d8d8d8"));
        datePicker.setTextColor(Color.parseColor("#000000"), Color.parseColor("#d8d8d8"));
        datePicker.setSubmitTextColor(Color.parseColor("#fe214d"));
        datePicker.setCancelTextColor(Color.parseColor("#d8d8d8"));
        datePicker.q(Color.parseColor("#d8d8d8"));
        datePicker.setTitleTextColor(Color.parseColor("#000000"));
        datePicker.u(ScreenUtils.dp2px(getActivity(),5.0F));
        // Calendar.MONTH counts from zero, hence the +1; March is 2 in Calendar and is passed as
        // 3.
        datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setRangeStart(1900, 1, 1);
        datePicker.setRangeEnd(2018, 1, 1);
        datePicker.setResetWhileWheel(false);
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
            }
        });
        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                // Each wheel listener rebuilds the title from the value that just moved plus the
                // other two selected values, joined by hyphens.
                datePicker.setTitleText(year + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + month + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + day);
            }
        });
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked date goes to birthday, which saveUserInfo sends, and to the label in
                // the same year-month-day form.
                birthday = year + "-" + month + "-" + day;
                birthdayText.setText(year + "-" + month + "-" + day);
            }
        });
        datePicker.show();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Sends the user id and token. Only a parsed reply with a success code has an effect: the
        // cached user info is updated, then message 257 carries the data to doHandler. Both steps
        // are skipped when fragmentHandler is null, and failures and other codes are ignored.
        HttpAction.getInstance().getUserInfo(AppConfig.USER_INFO_URL, UserInfoManager.INSTANCE.getUserIdtoString(), UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CommonParseModel<MultInfoModel> multInfoModel = JsonUtil.getInstance().fromJson(response,
                        new TypeToken<CommonParseModel<MultInfoModel>>(){}.getType());
                if (multInfoModel != null) {
                    if (HttpFunction.isSuccess(multInfoModel.code)) {
                        if (fragmentHandler != null) {
                            UserInfoManager.INSTANCE.updateUserInfoToEdit(multInfoModel.data);
                            fragmentHandler.obtainMessage(257, multInfoModel.data).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo() {
        // Only a changed nickname is checked, so a stored one that fails the check (e.g. a
        // third-party "QQ_..." name) does not block saving the other fields.
        if (!nicknameEdit.getText().toString().equals(UserInfoManager.INSTANCE.getUserName())) {
            // checkNickname shows its own toast on failure, and the return here stops the request
            // from being sent.
            checkNickname();
            if (!nicknameValid) {
                return;
            }
        }
        // Only shows a toast when the signature is over 50 characters. The request below still
        // goes out with the full text.
        checkSignLength();
        // Sends the raw nickname text, not the HTML-stripped copy checkNickname tested, along with
        // the birthday and sex fields.
        HttpAction.getInstance().editUserInfo(AppConfig.EDIT_INFO_URL,
                UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(),
                nicknameEdit.getText().toString(),
                birthday,
                signEdit.getText().toString(),
                this.sex,
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        // The isAdded check keeps getActivity from being used after the fragment
                        // has left its activity.
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonParseModel multInfoModel = JsonUtil.getInstance().fromJson(response,CommonParseModel.class);
                                    if (multInfoModel == null) return;
                                    // On a success code, the cached nickname and signature and the
                                    // login manager's nickname are updated from the current text.
                                    // Any other code shows the no-changes toast.
                                    if (HttpFunction.isSuccess(multInfoModel.code)) {
                                        UserInfoManager.INSTANCE.getUserInfo().setNickname(nicknameEdit.getText().toString());
                                        TCLoginMgr.getInstance().updateNickname(nicknameEdit.getText().toString());
                                        UserInfoManager.INSTANCE.getUserInfo().setSign(signEdit.getText().toString());
                                        ToastUtils.show(getActivity(),"保存成功");
                                    } else {
                                        ToastUtils.show(getActivity(),"资料无修改");
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 昵称验证
     */
    private void checkNickname() {
        // Strips HTML, then runs four checks in order: a specific character, empty after trim,
        // punctuation, and the whitelist. The first failure shows a toast and leaves nicknameValid
        // false. For example, "Tom!" fails the punctuation check, and "Tom Lee" passes it (a space
        // is not in the class) but fails the whitelist.
        String checkStr = nicknameEdit.getText().toString();
        nickname  = DelHtml.stripHtml(checkStr);
        nicknameValid = false;
        if (nickname.indexOf("\ufee9") >= 0) {
            ToastUtils.show(getActivity(), getString(R.string.tips_illegal_string));
            return;
        }
        if (nickname.trim().isEmpty()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_nickname_isempty));
            return;
        }
        // Character class of ASCII and full-width punctuation. find() rejects the name if any one
        // of them appears anywhere.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？√]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(nickname);
        if (m.find()) {
            ToastUtils.show(getActivity(), getString(R.string.tips_illegal_string));
        } else {
            if (!isValidNickname(nickname)) {
                ToastUtils.show(getActivity(), "昵称只能为汉字，字母和数字");
            } else {
                nicknameValid = true;
            }
        }
    }

    /*
    个性签名长度限制
     */
    private void checkSignLength() {
        // length() counts UTF-16 units, so a character outside the BMP counts as two toward the
        // 50.
        if (signEdit.getText().toString().length() > 50) {
            ToastUtils.show(getActivity(), "签名只能50字以内");
        }
    }

    /**
     * 只含有汉字、数字、字母
     */
    private boolean isValidNickname(String str) {
        // The whole string must be ASCII letters, digits or characters in U+4E00 to U+9FA5, with
        // at least one character. "张三abc1" passes and "ab_c" fails.
        String eL = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        Pattern p = Pattern.compile(eL);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so imageUri keeps its earlier value.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //相机返回
            case 262:
                // Takes the URI the camera wrote to, processes that image, then crops it to 800 x
                // 800. The crop result comes back as 264 and is written to the same imageUri.
                imageUri = pictureObtain.getCameraImageUri(getContext());
                pictureObtain.handleCameraImage(this.getActivity(), imageUri);
                pictureObtain.cropCameraImage(this.getActivity(), imageUri, 264, 800, 800);
                break;
            //相册返回
            case 263:
                if (data == null) {
                    return;
                }
                // For album picks, a fresh URI is made for the crop output, and the picked image
                // from data.getData() is the source.
                imageUri = pictureObtain.createImageUri();
                pictureObtain.cropGalleryImage(this.getActivity(), data.getData(), imageUri, 264, 800, 800);
                break;
            //剪切返回
            case 264:
                // The cropped file is found through imageUri. If no file exists there, the method
                // returns without uploading.
                String path = pictureObtain.getPath(this.getActivity(), imageUri);
                final File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                try {
                    //保存头像地址
                    Bitmap bitmap = pictureObtain.decodeBitmap(path);
                    avatarData = pictureObtain.encodeBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Uploads avatarData as the "avatar" field. A success code leads to message 268,
                // another code shows the server message, and a failure posts message 1.
                HttpAction.getInstance().uploadImage(AppConfig.EDIT_INFO_URL,
                        "avatar",
                        avatarData,
                        UserInfoManager.INSTANCE.getUserIdtoString()
                        ,UserInfoManager.INSTANCE.getToken(), new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        super.onSuccess(response);
                        DebugLogs.log("头像上传地址" + response);
                        CommonParseModel<uploadPicModle> uploadPicModleResult = JsonUtil.getInstance().fromJson(response,
                                new TypeToken<CommonParseModel<uploadPicModle>>(){}.getType());
                        if (uploadPicModleResult != null) {
                            if (HttpFunction.isSuccess(uploadPicModleResult.code)) {
                                if (fragmentHandler != null) {
                                    // avatarStatus is assigned here, before the message is posted,
                                    // so the 268 handler reads the new value.
                                    avatarStatus = uploadPicModleResult.data.getAvatarstatus();
                                    fragmentHandler.obtainMessage(268, uploadPicModleResult.data.getAvatar()).sendToTarget();
                                }
                            } else {
                                if (fragmentHandler != null) {
                                    // The dismiss and the toast are posted through the handler so
                                    // they run on its thread.
                                    fragmentHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.dismissLoading();
                                            ToastUtils.show(getContext(), uploadPicModleResult.message);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(Map<String, ?> params) {
                        super.onFailure(params);
                        if (fragmentHandler != null){
                            fragmentHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the 257 and 268 messages are removed, so their handlers do not touch views after
        // the view is destroyed.
        fragmentHandler.removeMessages(257);
        fragmentHandler.removeMessages(268);
    }

    @Override
    public void onCamera() {
        // Request code 262 matches the camera branch in onActivityResult.
        pictureObtain.openCamera(this, getActivity(), 262);
    }

    @Override
    public void onAlbum() {
        // Request code 263 matches the album branch in onActivityResult.
        pictureObtain.openAlbum(this, 263);
    }

    @Override
    public void onFamale() {
        // Sets sex to "2" (female) and updates the label; saving sends this value.
        sex = "2";
        sexText.setText("女");
    }

    @Override
    public void onMalF() {
        // Sets sex to "1" (male) and updates the label; saving sends this value.
        sex = "1";
        sexText.setText("男");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.EditInfoFragment");
    }
}
