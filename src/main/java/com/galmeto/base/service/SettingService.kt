/*
 * Declares the Retrofit form POST endpoints for sending an SMS verification code and for changing
 * the password with that code. The code and smsId from the first call are inputs to the second.
 */
package com.galmeto.base.service

import com.quararen.renovace2.thread.RenovaceThread
import com.quararen.renovace2.thread.ThreadStrategy
import com.galmeto.base.bean.SmsOverseas
import com.calrovel.live.model.base.CommonParseModel
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The sendSmsOverseas fields are marked encoded = true, so Retrofit sends them exactly as given
 * and callers must URL-encode them first. For example, a raw "+" in areaCode would be read by a
 * form decoder as a space.
 */
interface SettingService {

    /**
     * 验证码修改密码（修改密码）
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/changePasswordBySms")
    fun changePasswordBySms(
            @Field("uid") uid: String,
            @Field("cellphone") cellphone: String,
            @Field("smsCode") smsCode: String,
            @Field("smsId") smsId: String,
            @Field("password") password: String
    ): Observable<CommonParseModel<Any>>


    /**
     * 获取验证码（修改密码）
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/sendSmsOverseas")
    fun sendSmsOverseas(
            @Field(encoded = true,value = "uid") uid: String,
            @Field(encoded = true,value = "cellphone") cellphone: String,
            @Field(encoded = true,value = "type") type: String,
            @Field(encoded = true,value = "areaCode") areaCode: String
    ): Observable<CommonParseModel<SmsOverseas>>
}
