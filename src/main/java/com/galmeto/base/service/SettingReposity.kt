/*
 * Wraps the SettingService SMS-code and password-change calls in SimpleDataSource, so callers get
 * an Observable instead of calling Retrofit directly. Each method builds a fresh data source from
 * a remote-only callable, then filters the HTTP result code before the data is emitted.
 */
package com.galmeto.base.service

import com.quararen.datasource.SimpleDataSource
import com.quararen.frame.mvvm.architecture.BaseReposity
import com.galmeto.base.bean.SmsOverseas
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.ext.filterHttpCode
import com.galmeto.base.ext.onlyFilterHttpCode
import io.reactivex.Observable

/**
 * The BaseReposity type argument makes apiService a SettingService.
 */
class SettingReposity : BaseReposity<SettingService>() {

    /**
     * 获取验证码（修改密码）
     */
    fun sendSmsOverseas(
            uid: String,
            cellphone: String,
            type: String,
            areaCode: String
    ): Observable<SmsOverseas> {
        // Because the declared return type is Observable<SmsOverseas>, filterHttpCode here yields
        // the bare payload and not the CommonParseModel envelope.
        return SimpleDataSource<SmsOverseas>(
                remoteCallable = {
                    apiService.sendSmsOverseas(uid, cellphone, type, areaCode)
                            .filterHttpCode()
                }).asObservable()
    }

    /**
     * 验证码修改密码（修改密码）
     */
    fun changePasswordBySms(
            uid: String,
            cellphone: String,
            smsCode: String,
            smsId: String,
            password: String
    ): Observable<CommonParseModel<Any>> {
        // onlyFilterHttpCode keeps the whole CommonParseModel<Any>, so callers still receive the
        // envelope, matching this method's return type.
        return SimpleDataSource<CommonParseModel<Any>>(
                remoteCallable = {
                    apiService.changePasswordBySms(uid, cellphone, smsCode, smsId, password)
                            .onlyFilterHttpCode()
                }).asObservable()
    }

}
