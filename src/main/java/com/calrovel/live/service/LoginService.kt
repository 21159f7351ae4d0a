/*
 * Retrofit interface for SMS login: one form POST sends a verification code to a phone number with
 * an area code and a type, and the other logs in with the phone number and that code.
 */
package com.calrovel.live.service

import com.quararen.renovace2.thread.RenovaceThread
import com.quararen.renovace2.thread.ThreadStrategy
import com.galmeto.base.bean.SmsOverseas
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.bean.user.LoginModel

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    /**
     * encoded = true makes Retrofit send these field values without URL-encoding them; results are
     * observed on the main thread.
     */
    @RenovaceThread(observeThread = ThreadStrategy.MAIN)
    @POST("/live/sendSmsOverseas")
    @FormUrlEncoded
    fun sendSmsOverseas(@Field(encoded = true, value = "cellphone") cellphone: String,
                        @Field(encoded = true, value = "type") type: String,
                        @Field(encoded = true, value = "areaCode") areaCode: String): Observable<CommonParseModel<SmsOverseas>>

    /**
     * Responses come wrapped in CommonParseModel; LoginReposity turns them into a bare LoginModel
     * with filterHttpCode.
     */
    @RenovaceThread(observeThread = ThreadStrategy.MAIN)
    @POST("/live/login")
    @FormUrlEncoded
    fun loginWithCode(@Field(encoded = true, value = "cellphone") cellphone: String,
                      @Field(encoded = true, value = "code") code: String,
                      @Field(encoded = true, value = "cid") cid: String,
                      @Field(encoded = true, value = "app") app: String): Observable<CommonParseModel<LoginModel>>
}
