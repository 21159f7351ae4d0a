/*
 * Declares the single Retrofit form POST that fetches user-centre settings for a numeric uid.
 */
package com.galmeto.base.service

import com.quararen.renovace2.thread.RenovaceThread
import com.quararen.renovace2.thread.ThreadStrategy
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.bean.user.UserInfoModel
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * This path has no leading slash, unlike the other services, so Retrofit resolves it against the
 * base URL's path rather than the host root.
 */
interface UserService {

    /**
     * 用户中心
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("q102/settingcenter")
    fun getUserInfo(
        @Field("uid") uid: Int,
    ): Observable<CommonParseModel<UserInfoModel>>

}
