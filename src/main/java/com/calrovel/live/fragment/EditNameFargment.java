/*
 * Lets the user edit either the nickname or the personal signature, with the choice passed as an
 * int through newInstance and read back in onCreate. onCreateView shows only the matching input,
 * gives it a length-limit watcher and prefills it from UserInfoManager. submitEdit checks the text
 * (only in nickname mode) and sends one update. That update carries the edited field plus the
 * other field's current cached value. httpCallback posts the raw reply to the fragment handler as
 * message 261, and doHandler parses it; pendingValue is the state shared between the request and
 * that reply.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.DelHtml;
import com.calrovel.live.utils.EditTextLimitTextWatcher;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 编辑修改名称和个性签名
 * */

public class EditNameFargment extends BaseFragment {
    // 1:nickname 2:sign
    private static final String KEY_POSITION = "position";
    /**
     * Stays 0 when no arguments were supplied. Any value other than 1 or 2 leaves both inputs
     * visible and makes submitEdit do nothing.
     */
    private int editMode;
    EditText nicknameInput;
    EditText signInput;
    /**
     * Text last sent by submitEdit, kept so doHandler can write the same value into the cached
     * profile once the server accepts it. In nickname mode it is the HTML-stripped text; in
     * signature mode it is the raw input.
     */
    private String pendingValue;
    private HttpBusinessCallback httpCallback = new HttpBusinessCallback() {
        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            // fragmentHandler comes from BaseFragment and is checked for null. When it is null,
            // the reply is dropped and the profile is never updated.
            if (fragmentHandler != null) {
                // 261: 修改资料的请求结果
                fragmentHandler.obtainMessage(261, response).sendToTarget();
            }
        }
    };

    /**
     * Stores the mode in the arguments Bundle so it survives fragment re-creation; pass 1 for
     * nickname or 2 for signature.
     */
    public static EditNameFargment newInstance(int position) {
        EditNameFargment fargment = new EditNameFargment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        fargment.setArguments(bundle);
        return fargment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getInt(KEY_POSITION, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_name, container, false);
        nicknameInput = (EditText) view.findViewById(R.id.editText);
        signInput = (EditText) view.findViewById(R.id.editSign);
        EditTextLimitTextWatcher watcher = null;
        switch (editMode) {
            case 1:
                // Nickname mode gives the watcher a limit of 16 and the tip string resource, then
                // prefills the field with the current user name.
                watcher = new EditTextLimitTextWatcher(getContext(), nicknameInput, 16, getContext().getString(R.string.tips_nickname_islenght));
                nicknameInput.addTextChangedListener(watcher);
                nicknameInput.setText(UserInfoManager.INSTANCE.getUserName());
                signInput.setVisibility(View.GONE);
                break;
            case 2:
                // Signature mode passes a limit of 40 with an inline message, hides the nickname
                // field and prefills from the cached user info's sign.
                watcher = new EditTextLimitTextWatcher(getContext(), signInput, 40, "签名不能超过20个字!");
                signInput.addTextChangedListener(watcher);
                nicknameInput.setVisibility(View.GONE);
                signInput.setVisibility(View.VISIBLE);
                signInput.setText(UserInfoManager.INSTANCE.getUserInfo().getSign());
                break;
        }

        return view;
    }

    /**
     * @description 提交修改昵称或签名
     */
    public void submitEdit() {
        switch (editMode) {
            case 1:
                pendingValue = nicknameInput.getText().toString();
                // HTML is stripped before any check, so every check below and the value sent all
                // see the cleaned text.
                pendingValue = DelHtml.removeHtml(pendingValue);

                // Any occurrence of this specific character rejects the input with the
                // illegal-string tip.
                if (pendingValue.indexOf("ﻩ")>=0){
                    ToastUtils.showToast(getActivity(),getString(R.string.tips_illegal_string));
                    return;
                }
                // A name made only of spaces is treated as empty and gets its own tip, instead of
                // falling through to the letters-only message.
                if (pendingValue.trim().isEmpty()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.tips_nickname_isempty));
                    return;
                }

                // ASCII and full-width punctuation get the illegal-string tip. This runs before
                // isValidName, so such input is reported as illegal rather than with the
                // letters-and-digits message.
                Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？√]");
                Matcher m = p.matcher(pendingValue);
                if (m.find()) {
                    ToastUtils.showToast(getActivity(), getString(R.string.tips_illegal_string));
                    return;
                }
                if (!isValidName(pendingValue)){
                    ToastUtils.showToast(getActivity(), "昵称只能为汉字，字母和数字");
                    return;
                }
                // The new nickname is sent together with the cached signature, so the unchanged
                // field is resent as it is; the reply arrives through httpCallback.
                HttpAction.getInstance()
                        .updateUserInfo(AppConfig.UPDATE_USER_INFO, UserInfoManager.INSTANCE.getUserIdtoString(),
                                UserInfoManager.INSTANCE.getToken(), pendingValue, "", UserInfoManager.INSTANCE.getUserInfo()
                                        .getSign(), "", httpCallback);


                break;

            case 2:
                // Signature text goes out with no check beyond the watcher, and the cached user
                // name fills the nickname argument.
                pendingValue = signInput.getText().toString();
                HttpAction.getInstance()
                        .updateUserInfo(AppConfig.UPDATE_USER_INFO, UserInfoManager.INSTANCE.getUserIdtoString(),
                                UserInfoManager.INSTANCE.getToken(), UserInfoManager.INSTANCE.getUserName(), "", pendingValue, "", httpCallback);
                break;

        }

    }

    private boolean isValidName(String nicknameInput) {

        Pattern compile = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$");
        boolean matches = Pattern.matches("^[a-zA-Z0-9\\u4e00-\\u9fa5]+$", nicknameInput);
        return matches;
    }


    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 261:
                // msg.obj is the raw response string placed there by httpCallback. A null parse
                // result skips all handling, so nothing is shown or closed.
                final CommonParseModel model = JsonUtil.getInstance().fromJson(msg.obj.toString(), CommonParseModel.class);
                if (model != null) {
                    // Only on a success code is pendingValue copied into the cached profile, with
                    // TCLoginMgr also updated for a nickname. After that the host activity is
                    // finished.
                    if (HttpFunction.isSuccess(model.code)) {
                        switch (editMode) {
                            case 1:
                                if (pendingValue!=null){
                                    UserInfoManager.INSTANCE.getUserInfo().setNickname(pendingValue);
                                    TCLoginMgr.getInstance().updateNickname(pendingValue);
                                }

                                break;
                            case 2:
                                if (pendingValue!=null){
                                    UserInfoManager.INSTANCE.getUserInfo().setSign(pendingValue);
                                }
                                break;
                        }
                        getActivity().finish();

                    } else {
                        // The server message is shown in a toast. Any exception while showing it
                        // is swallowed, and the screen stays open.
                        try {
                            ToastUtils.showToast(getActivity(), model.message);

                        } catch (Exception e) {
                        }

                    }

                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
