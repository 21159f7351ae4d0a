/*
 * Collects a real name, identity card number and phone number, and submits them for identity
 * verification. One TextWatcher, shared by all three fields, enables the confirm button only while
 * the whole form looks valid. A confirm click checks the fields again, shows a loading dialog and
 * sends the request through HttpAction. The success body is posted to commonHandler as message
 * 261; doHandler parses it, dismisses the dialog, and either sets result code 304 and finishes or
 * shows the server's message. The remaining lifecycle overrides only wrap their super calls with
 * tracing instrumentation.
 */
package com.calrovel.live.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.BaseActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.http.HttpBusinessCallback;
import com.calrovel.live.model.base.CommonModel;
import com.calrovel.live.utils.PictureObtain;
import com.calrovel.live.utils.TCUtils;
import com.calrovel.live.utils.ToastUtils;
import com.calrovel.live.view.LoadingDialog;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.galmeto.base.utils.VerificationUtils;

public class IdentityAuthFragment extends BaseActivity {

	Button confirmButton;

	ImageView backButton;

	LinearLayout barLayout;

	EditText nameEdit;
	EditText idCardEdit;
	EditText phoneEdit;
	ImageView addPicView;

	public NBSTraceUnit traceUnit;

	private String cachedValue = null;

	private boolean isReady = false;

	private String statusText = "";

	private PictureObtain pictureObtain;
	private Uri photoUri;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_identityauth);

		backButton = findViewById(R.id.btn_back);
		barLayout = findViewById(R.id.layout_bar);

		confirmButton = findViewById(R.id.btnConfirm);
		addPicView = findViewById(R.id.addPic);

		nameEdit = findViewById(R.id.relName);
		idCardEdit = findViewById(R.id.strCdCard);
		phoneEdit = findViewById(R.id.strPhone);

		// The activity itself is the click listener for these three views, and onClick dispatches
		// on their ids.
		confirmButton.setOnClickListener(this);
		addPicView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		pictureObtain = new PictureObtain();

		// Starts disabled because the watcher only runs after text changes, so an untouched form
		// cannot be submitted.
		confirmButton.setEnabled(false);

		// All three fields share one watcher, so a change in any field re-checks the whole form.
		addWatcher(nameEdit);
		addWatcher(idCardEdit);
		addWatcher(phoneEdit);

		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void addWatcher(EditText view) {
		view.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Reads all three fields, not just the edited one, and switches both the enabled state and
		// the background drawable, so the button looks disabled whenever it is.
		@Override
		public void afterTextChanged(Editable s) {
			String rName = nameEdit.getText().toString().trim();
			String strCard = idCardEdit.getText().toString().trim();
			String strPhone = phoneEdit.getText().toString().trim();
			Boolean isPhone = VerificationUtils.machPhoneNum(strPhone);

			// The card check uses length only: a trimmed 16-character value passes, a 15-character
			// one fails, and no format is checked.
			Boolean isCard = false;
			if (!TextUtils.isEmpty(strCard) && strCard.length() > 15) {
				isCard = true;
			}
			if (!TextUtils.isEmpty(rName) && isPhone && isCard) {
				confirmButton.setBackgroundResource(R.drawable.shape_round_gold_6radius);
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setBackgroundResource(R.drawable.shape_round_dark_gold_6radius);
				confirmButton.setEnabled(false);
			}
		}
	};

	/**
	 * super.onClick runs first; then confirm submits and back finishes the activity, with the
	 * click-enter and click-exit instrumentation calls around the whole dispatch.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnConfirm:
				initCommonHandler();
				break;
			case R.id.addPic:
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	/**
	 * Checks the fields again before sending, because the button only reflects the watcher's
	 * checks. Here the phone must also pass TCUtils.isPhoneNumber, which is separate from the
	 * watcher's VerificationUtils check. Each failed check shows a prompt and returns before any
	 * request is made.
	 */
	private void initCommonHandler() {
		String rName = nameEdit.getText().toString().trim();
		String strCard = idCardEdit.getText().toString().trim();
		String strPhone = phoneEdit.getText().toString().trim();
		if (rName.isEmpty()) {
			ToastUtils.show(this, "请输入真实姓名!");
			return;
		}
		if (strCard.isEmpty()) {
			ToastUtils.show(this, "请输入身份证号!");
			return;
		}
		if (strPhone.isEmpty()) {
			ToastUtils.show(this, "请输入手机号码!");
			return;
		}
		if (!TCUtils.isPhoneNumber(strPhone)) {
			ToastUtils.show(this, "请输入正确的手机号码!");
			return;
		}

		// The loading dialog shown here is dismissed in doHandler once message 261 arrives; the
		// callback overrides only onSuccess.
		LoadingDialog.resetLoading(this);
		HttpAction.getInstance().submitIdentityAuth(AppConfig.URL_IDENTITY_AUTH, UserInfoManager.INSTANCE.getUserIdtoString(),
				UserInfoManager.INSTANCE.getToken(), rName, strCard,strPhone, new HttpBusinessCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// The response goes to the handler instead of being handled in the
						// callback; doHandler matches the same what value, 261.
						if (null != commonHandler)
							commonHandler.obtainMessage(261, data).sendToTarget();
					}
				});
	}

	@Override
	public void doHandler(Message msg) {
		super.doHandler(msg);
		// msg.obj is the raw response string from the submit callback, parsed into a CommonModel
		// whose code decides the outcome.
		if (msg.what == 261) {
			CommonModel resultArrayModel = (CommonModel) JsonUtil.getInstance().fromJson(msg.obj.toString(),
					new TypeToken<CommonModel>() {
					}.getType());
			LoadingDialog.dismissLoading();
			if (HttpFunction.isSuccess(resultArrayModel.code)) {
				ToastUtils.show(this, "上传成功，等待审核通过~");
				// Result code 304 is returned to the launching screen only on this success path,
				// just before the activity finishes.
				setResult(304);
				finish();
			} else {
				ToastUtils.show(this, resultArrayModel.message);
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
