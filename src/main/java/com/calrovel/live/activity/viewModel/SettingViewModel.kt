/*
 * Supports a settings screen that sends an SMS code and then changes the password with that code.
 * Both requests are keyed by the current user id, taken from UserInfoManager at call time.
 * Successful responses are posted to the two lazily created LiveData fields. Failures are shown as
 * toasts and never reach the LiveData.
 */
package com.calrovel.live.activity.viewModel

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle
import com.quararen.frame.mvvm.architecture.BaseViewModel
import com.galmeto.base.bean.SmsOverseas
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.ext.asToast
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.service.SettingReposity

class SettingViewModel(application: Application, data: Bundle?) :
    BaseViewModel(application, data) {


    val sendSmsLiveData by lazy { MutableLiveData<SmsOverseas>() }
    val modifyPasswordLiveData by lazy { MutableLiveData<CommonParseModel<Any>>() }

    fun sendSms(phoneStr: String) {

        // The area code is fixed to "86" here, while the login flow takes it from its caller.
        getRepo(SettingReposity::class.java)
            .sendSmsOverseas(UserInfoManager.getUserIdtoString(), phoneStr, "3", "86")
            .subscribe(
                {
                    sendSmsLiveData.value = it
                },
                {
                    it.message?.asToast(getApplication())
                }
            )

    }


    /**
     * The returned CommonParseModel is posted as it is, so the observer must judge any result it
     * carries.
     */
    fun changePassword(cellphone: String, smsCode: String, smsId: String, password: String) {

        getRepo(SettingReposity::class.java)
            .changePasswordBySms(
                UserInfoManager.getUserIdtoString(),
                cellphone, smsCode, smsId, password
            )
            .subscribe(
                {
                    modifyPasswordLiveData.value = it
                },
                {
                    // A failure with a null message is silent.
                    it.message?.asToast(getApplication())
                }
            )
    }


}
