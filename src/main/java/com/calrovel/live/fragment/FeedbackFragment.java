/*
 * Collects a contact link and some feedback text and submits them for the signed-in user.
 * onCreateView only binds the two inputs. submitFeedback, called from outside, checks that both
 * are non-empty, shows a toast for the first empty one, and otherwise sends them. When a reply
 * arrives, it is parsed on the UI thread, and a success code shows a confirmation and finishes the
 * activity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.ToastUtils;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

public class FeedbackFragment extends BaseFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Link input; it must be non-empty to submit.
     */
    EditText linkEdit;
    /**
     * Feedback text input; it must also be non-empty.
     */
    EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment", container);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        linkEdit = (EditText) view.findViewById(R.id.editText);
        contentEdit = (EditText) view.findViewById(R.id.editSign);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment");
        return view;
    }

    /**
     * Must be called after onCreateView, because it reads the bound inputs. Whitespace-only text
     * passes the checks, since nothing is trimmed.
     */
    public void submitFeedback() {
        String link = linkEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // The link is checked first, so when both fields are empty only the link toast appears.
        if (link.isEmpty()) {
            ToastUtils.showToast(getContext(), getString(R.string.tips_link_no_isempty));
            return;
        }
        if (content.isEmpty()) {
            ToastUtils.showToast(getContext(), getString(R.string.tips_content_is_noempty));
            return;
        }
        HttpAction.getInstance().submitFeedback(AppConfig.FEEDBACK_URL, UserInfoManager.INSTANCE.getUserIdtoString(),
                UserInfoManager.INSTANCE.getToken(), link, content, new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(final String result) {
                        super.onSuccess(result);
                        // isAdded guards the getActivity calls, which have no activity once the
                        // fragment is detached; parsing and the toast then run through
                        // runOnUiThread.
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonParseModel model = JsonUtil.getInstance().fromJson(result, CommonParseModel.class);
                                    // A failed or unparsable reply shows nothing and leaves the
                                    // form open for another attempt.
                                    if (model != null && HttpFunction.isSuccess(model.code)) {
                                        ToastUtils.showToast(getContext(), getString(R.string.tips_submit_successful));
                                        getActivity().finish();
                                    }
                                }
                            });

                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The lifecycle overrides wrap the super call in tracing-session hooks and add no behaviour of
     * their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.calrovel.live.fragment.FeedbackFragment");
    }
}
