/*
 * Handles login by SMS code and the sending of SMS codes for a login screen. Both calls go through
 * LoginReposity and subscribe to its result. Login outcomes go to the optional resultListener. SMS
 * responses are posted to sendSmsLiveData, and SMS failures are shown as toasts.
 */
package com.calrovel.live.activity.viewModel

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle
import com.quararen.frame.mvvm.architecture.BaseViewModel
import com.calrovel.live.service.LoginReposity
import com.galmeto.base.BaseApplication
import com.galmeto.base.bean.SmsOverseas
import com.galmeto.base.bean.user.LoginModel
import com.galmeto.base.ext.asToast

class LoginByCodeViewModel(application: Application, data: Bundle?) :
    BaseViewModel(application, data) {

    /**
     * Created lazily, so observers and the success path of sendSms share one instance. Only
     * successful responses are posted here; errors never reach it.
     */
    val sendSmsLiveData by lazy { MutableLiveData<SmsOverseas>() }


    /**
     * 验证码登录
     */
    fun loginByCode(cellphone: String, strCode: String, smsid: String) {
        // The app id is sent in its string form.
        getRepo(LoginReposity::class.java).sendCodeLogin(
            cellphone,
            strCode,
            smsid,
            BaseApplication.appId.toString()
        )
            .subscribe(
                { model ->
                    resultListener?.onSuccess(model)
                },
                { e ->
                    resultListener?.onError(e)
                }
            )
    }

    /**
     * 发送验证码
     */
    fun sendSms(account: String, areaCode: String) {
        getRepo(LoginReposity::class.java).sendSmsOverseas(
            account, "2", areaCode
        ).subscribe({
            sendSmsLiveData.value = it
        }, {
            // A throwable with a null message shows no toast.
            it.message?.asToast(getApplication())
        })
    }

    interface LoginResultListener {
        fun onStart()
        fun onSuccess(loginModel: LoginModel)
        fun onError(e: Throwable)
    }


    /**
     * This is read when each result arrives, not when loginByCode is called. If it is null at that
     * moment, the outcome is dropped.
     */
    var resultListener: LoginResultListener? = null

}
