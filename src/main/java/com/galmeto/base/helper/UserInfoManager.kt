/*
 * Keeps the signed-in user's profile and login record in memory and stores both as JSON in the
 * preference store named by SPConstant.User.spName. init reloads both records from that store, so
 * the getters return saved values only after it has run. Each update method edits or replaces the
 * records in memory and then writes back the ones it touched. The user id and token come first
 * from the login record and fall back to the profile. onLogout clears the store and forgets both
 * records.
 */
package com.galmeto.base.helper

import android.text.TextUtils
import com.galmeto.base.utils.JsonUtil
import com.quararen.ut.SpUtil
import com.galmeto.base.bean.user.LoginModel
import com.galmeto.base.bean.user.MultInfoModel
import com.galmeto.base.bean.user.UserInfoModel
import com.galmeto.base.constants.SPConstant
import com.galmeto.base.ext.toJson
import com.tencent.mm.opensdk.utils.Log

object UserInfoManager {

    private var mUserInfo: UserInfoModel? = null
    private var mLoginModel: LoginModel? = null
    /**
     * -1 means no id; set in init() and by each login that names its uid (updateLoginModel).
     */
    private var uid: Int = -1

    fun init() {
        mUserInfo = SpUtil.getInstance(SPConstant.User.spName).getString(SPConstant.User.KEY_USER_INFO)
            .let { JsonUtil.getInstance().fromJson(it, UserInfoModel::class.java) }
        mLoginModel = SpUtil.getInstance(SPConstant.User.spName).getString(SPConstant.User.KEY_USER_LOGIN_MODEL)
            .let { JsonUtil.getInstance().fromJson(it, LoginModel::class.java) }
        mLoginModel?.let {
            // The uid is text and toInt throws NumberFormatException on non-numeric text; a login
            // record without a uid leaves -1 in place.
            uid = it.uid?.toInt() ?: -1
        }
    }

    fun getUserInfo(): UserInfoModel? {
        return mUserInfo
    }

    fun getLoginInfo(): LoginModel? {
        return mLoginModel
    }

    fun getUserId(): Int {
        // Only a positive cached uid is used. Otherwise the profile's uid is returned, or -1 when
        // there is no profile.
        if (uid > 0) {
            return uid
        }
        return mUserInfo?.uid ?: -1
    }

    fun getUserIdtoString(): String {
        if (!TextUtils.isEmpty(getLoginInfo()?.uid)) {
            return getLoginInfo()?.uid.toString()
        }
        return if (getUserInfo() != null) getUserInfo()?.uid.toString() else ""
    }

    fun getUserName(): String {
        return mUserInfo?.nickname ?: ""
    }


    fun getToken(): String {
        // The login record's token wins, and the profile token is used only when that one is null
        // or empty. With neither, the result is "".
        if (!TextUtils.isEmpty(mLoginModel?.token)) {
            Log.d("=========>", "mLoginModel?.token:***")
            return mLoginModel?.token.toString()
        }
        Log.d("=========>", "mUserInfo?.token:***")
        return mUserInfo?.token ?: ""
    }

    fun updateUserInfo(userInfo: UserInfoModel) {
        mUserInfo = userInfo
        Log.d("=========>", "updateUserInfo***")
        saveUserInfoToSp()
    }

    fun updateUserInfoToEdit(multInfoModel: MultInfoModel) {
        // Only records already in memory are edited, and a null record is skipped. Both saves
        // still run afterwards, and a null login model is passed to putString as null.
        this.mLoginModel?.age = multInfoModel.age
        this.mLoginModel?.nickname = multInfoModel.nickname
        this.mLoginModel?.avatar = multInfoModel.avatar
        this.mLoginModel?.sex = multInfoModel.sex
        this.mLoginModel?.level = multInfoModel.level
        mUserInfo?.nickname = multInfoModel.nickname
        mUserInfo?.avatar = multInfoModel.avatar
        mUserInfo?.sign = multInfoModel.sign
        mUserInfo?.sex = multInfoModel.sex
        mUserInfo?.level = multInfoModel.level
        saveUserInfoToSp()
        saveUserLoginModelToSp()
    }

    fun updateUserAvatar(avatar: String) {
        mUserInfo?.avatar = avatar
        mLoginModel?.avatar = avatar
        saveUserInfoToSp()
        saveUserLoginModelToSp()
    }

    fun updateLoginModel(loginModel: LoginModel) {
        mLoginModel = loginModel
        // A login without a uid keeps the previous uid instead of resetting it.
        uid = loginModel.uid?.toInt() ?: uid
        Log.d("=========>", "updateUserInfo" + loginModel.toString())
        saveUserLoginModelToSp()
    }

    private fun saveUserInfoToSp() {
        mUserInfo?.let {
            SpUtil.getInstance(SPConstant.User.spName)
                .putString(SPConstant.User.KEY_USER_INFO, JsonUtil.getInstance().toJson(it))
        }
    }

    private fun saveUserLoginModelToSp() {
        SpUtil.getInstance(SPConstant.User.spName)
            .putString(SPConstant.User.KEY_USER_LOGIN_MODEL, mLoginModel?.let { it.toJson() })
    }

    fun hasLogin(): Boolean {
        // For example, a uid of 0 or -1, or an empty token, reports the user as logged out.
        return getUserId() > 0 && getToken().isNotEmpty()
    }

    /**
     * uid is reset to -1, so after logout hasLogin is false.
     */
    fun onLogout() {
        // The in-memory fields are nulled as well, so the getters match the cleared store until
        // the next init or update.
        SpUtil.getInstance(SPConstant.User.spName).clear()
        mLoginModel = null
        mUserInfo = null
        uid = -1
    }

}
