/*
 * Builds a JSON request body from a parameter map after adding token, tune and app entries and a
 * _sign value computed over them.
 */
package com.calrovel.live.room.viewmodel

import com.google.gson.Gson
import com.calrovel.live.application.AppConfig
import com.calrovel.live.utils.Md5
import com.galmeto.base.helper.UserInfoManager

import okhttp3.MediaType
import okhttp3.RequestBody

class RoomServiceExt {
    companion object{
        fun getRequestBody(params: java.util.HashMap<String, String>): RequestBody{
            params["token"] = UserInfoManager.getToken()
            params["tune"] = AppConfig.chanic
            params["app"] = AppConfig.appId.toString()

            // The signature is taken before _sign is added, so it covers every other entry; the
            // caller's map is modified in place.
            val paramsSign = Md5.getSign(params)

            params["_sign"] = paramsSign

            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val bodyStr = Gson().toJson(params)
            return RequestBody.create(mediaType, bodyStr)
        }
    }
}
