/*
 * Wraps the login service calls: each method passes the service's Observable through
 * filterHttpCode inside a SimpleDataSource and returns it as an Observable of the inner model.
 */
package com.calrovel.live.service

import com.quararen.datasource.SimpleDataSource
import com.quararen.frame.mvvm.architecture.BaseReposity
import com.galmeto.base.bean.SmsOverseas
import com.galmeto.base.bean.user.LoginModel
import com.galmeto.base.ext.filterHttpCode

import io.reactivex.Observable

open class LoginReposity : BaseReposity<LoginService>() {
    fun sendSmsOverseas(cellphone: String, type: String, areaCode: String): Observable<SmsOverseas> {
        return SimpleDataSource {
            apiService.sendSmsOverseas(cellphone, type, areaCode).filterHttpCode()
        }.asObservable()
    }

    /**
     * cid and app are passed through unchanged as form fields of the login request.
     */
    fun sendCodeLogin(cellphone: String, code: String, cid: String, app: String): Observable<LoginModel> {
        return SimpleDataSource {
            apiService.loginWithCode(cellphone, code, cid, app).filterHttpCode()
        }.asObservable()
    }
}
