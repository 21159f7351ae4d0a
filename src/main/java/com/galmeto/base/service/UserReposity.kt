/*
 * Exposes the user-centre settings call from UserService as an Observable through
 * SimpleDataSource. The HTTP result code is filtered so subscribers receive only the unwrapped
 * UserInfoModel.
 */
package com.galmeto.base.service

import com.quararen.datasource.SimpleDataSource
import com.quararen.frame.mvvm.architecture.BaseReposity
import com.galmeto.base.bean.user.UserInfoModel
import com.galmeto.base.ext.filterHttpCode
import io.reactivex.Observable

class UserReposity : BaseReposity<UserService>() {


    /**
     * 用户中心信息
     */
    fun getUserInfo(
        uid: Int,
    ): Observable<UserInfoModel> {
        // filterHttpCode turns the service's CommonParseModel<UserInfoModel> into the bare
        // UserInfoModel declared as this method's return type.
        return SimpleDataSource<UserInfoModel>(
            remoteCallable = {
                apiService.getUserInfo(uid)
                    .filterHttpCode()
            }).asObservable()
    }

}
