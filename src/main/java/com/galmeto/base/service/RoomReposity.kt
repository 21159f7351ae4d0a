/*
 * Wraps each call on the room service interface in a SimpleDataSource and exposes it as an RxJava
 * Observable. Every method takes the same path: its arguments go unchanged to the matching
 * apiService method, the response passes through one of four filter helpers, and asObservable
 * produces the result. The return types show the effect of each helper: filterHttpCode and
 * listFilterHttpCode give the bare model or list, while the only-prefixed helpers keep the
 * CommonParseModel or CommonListResult wrapper. The class holds no state of its own.
 */
package com.galmeto.base.service

import com.quararen.datasource.SimpleDataSource
import com.quararen.frame.mvvm.architecture.BaseReposity
import com.galmeto.base.bean.AftrtHtmlModel
import com.galmeto.base.bean.AuthInfoModel
import com.galmeto.base.bean.EntenModel
import com.galmeto.base.bean.GiftAnimationModel
import com.galmeto.base.bean.MemberModel
import com.galmeto.base.bean.MyCapitalModel
import com.galmeto.base.bean.MyCoinNum
import com.galmeto.base.bean.PushUrlModel
import com.galmeto.base.bean.UsepropConfigModel
import com.calrovel.live.model.base.CommonListResult
import com.calrovel.live.model.base.CommonParseModel
import com.galmeto.base.bean.live.InviteModel
import com.galmeto.base.bean.live.UinfoModel
import com.galmeto.base.bean.user.BannerModel
import com.galmeto.base.ext.filterHttpCode
import com.galmeto.base.ext.listFilterHttpCode
import com.galmeto.base.ext.listOnlyFilterHttpCode
import com.galmeto.base.ext.onlyFilterHttpCode

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * The RoomService type argument sets what the inherited apiService can call. No method here
 * depends on another, so they can be called in any order.
 */
class RoomReposity:BaseReposity<RoomService>() {

    /**
     * apiService is not called directly here but inside the lambda, whenever SimpleDataSource
     * invokes it.
     */
    fun getEnterRoom(rid:String, uid:String, token:String): Observable<EntenModel>
        =SimpleDataSource(service = {filterHttpCode(apiService.getEnterRoom(rid,uid,token))}).asObservable()

    /**
     * The result is typed as Any, so callers get no model type to read fields from.
     */
    fun getOutRoom(rid:String, uid:String): Observable<Any> =SimpleDataSource(service = {filterHttpCode(apiService.getOutRoom(rid,uid))}).asObservable()

    /**
     * listFilterHttpCode yields the bare List<BannerModel>, with no wrapper around it.
     */
    fun getBanner(type:Int, liverId:String, posi:String, auth:String): Observable<List<BannerModel>>
            = SimpleDataSource(service = {listFilterHttpCode(apiService.getBanner(type, liverId, posi, auth))}).asObservable()

    /**
     * Unlike getBanner, this keeps the CommonListResult wrapper around the MemberModel items.
     */
    fun getRoomMember(rid:String,cpi:String,uid:String,is_list:String): Observable<CommonListResult<MemberModel>> =
        SimpleDataSource(service = {listOnlyFilterHttpCode(apiService.getRoomMember(rid,cpi,uid,is_list))}).asObservable()

    /**
     * The CommonParseModel wrapper is kept, so callers can still inspect it even though the
     * payload type is Any.
     */
    fun followUser(uid:String,type:String,followuid:String,rename:String): Observable<CommonParseModel<Any>>
            = SimpleDataSource(service = {onlyFilterHttpCode(apiService.followUser(uid, type, followuid, rename))}).asObservable()

    /**
     * Returns UsepropConfigModel inside its wrapper, whereas getUseprop below returns the same
     * type unwrapped.
     */
    fun getAllprice(uid:String): Observable<CommonParseModel<UsepropConfigModel>> = SimpleDataSource(service = {onlyFilterHttpCode(apiService.getAllprice(uid))}).asObservable()

    fun getUseprop(uid:String, auid:String, field:String, contents:String): Observable<UsepropConfigModel>
        = SimpleDataSource(service = {filterHttpCode(apiService.getUseprop(uid, auid, field, contents))}).asObservable()

    /**
     * num is passed through as a String and is not converted here.
     */
    fun getBuygrab(uid:String, auid:String, flag:Boolean, grabid:String, num:String): Observable<GiftAnimationModel.DataBean>
        = SimpleDataSource(service = {filterHttpCode(apiService.getBuygrab(uid, auid, flag, grabid, num))}).asObservable()

    fun getMyCoin(uid:String): Observable<MyCoinNum> = SimpleDataSource(service = {filterHttpCode(apiService.getMyCoin(uid))}).asObservable()

    fun getMyCapital(uid:String): Observable<MyCapitalModel> = SimpleDataSource(service = {filterHttpCode(apiService.getMyCapital(uid))}).asObservable()

    fun getAuthInfo(uid:String): Observable<AuthInfoModel> = SimpleDataSource(service = {filterHttpCode(apiService.getAuthInfo(uid))}).asObservable()

    /**
     * This is the only method that takes a prebuilt OkHttp RequestBody, so the caller builds its
     * content.
     */
    fun getSmPushUrl(requestBody: RequestBody): Observable<PushUrlModel> = SimpleDataSource(service = {filterHttpCode(apiService.getSmPushUrl(requestBody))}).asObservable()

    fun getReport(uid:String, ruid:String, reason:String, flag:Boolean): Observable<CommonParseModel<Any>>
        = SimpleDataSource(service = {onlyFilterHttpCode(apiService.getReport(uid, ruid, reason, flag))}).asObservable()

    fun getRoomUserInfo(peerId:String, type:Int, auid:String): Observable<UinfoModel>
        = SimpleDataSource(service = {filterHttpCode(apiService.getRoomUserInfo(peerId, type, auid))}).asObservable()

    /**
     * It takes no uid, and the Int type and flag go to the service unchanged.
     */
    fun optionBlackList(type:Int, flag:Int, command:String): Observable<Any>
        = SimpleDataSource(service = {filterHttpCode(apiService.optionBlackList(type,flag,command))}).asObservable()

    fun setnospeaking(uid:String, delluid:String, crid:String, type:String, timespan:String): Observable<Any>
        = SimpleDataSource(service = {filterHttpCode(apiService.setnospeaking(uid, delluid, crid, type, timespan))}).asObservable()

    /**
     * The arguments are forwarded in the order they are declared. Swapping two String parameters
     * still compiles, so keep this order in line with RoomService.
     */
    fun getGroupManage(uid:String, adminUid:String, command:String, type:String, dellUid:String, cpi:String): Observable<Any>
       = SimpleDataSource(service = {filterHttpCode(apiService.getGroupManage(uid, adminUid, command ,type,dellUid,cpi))}).asObservable()

    fun setnologin(delluid:String,uid:String): Observable<Any>
        = SimpleDataSource(service = {filterHttpCode(apiService.setnologin(delluid,uid))}).asObservable()

    fun setControlLiveSteam(adminUid:String,showId:String,timespan:String): Observable<Any>
        = SimpleDataSource(service = {filterHttpCode(apiService.setControlLiveSteam(adminUid,showId,timespan))}).asObservable()

    /**
     * Returns an unwrapped InviteModel, while inviteUser below keeps its wrapper.
     */
    fun groupadmin(uid:String,type:String,adminUid:String,cpi:String): Observable<InviteModel>
           = SimpleDataSource(service = {filterHttpCode(apiService.groupadmin(uid,type,adminUid,cpi))}).asObservable()

    fun inviteUser(uid:String,inviteid:String,inputtype:String): Observable<CommonParseModel<Any>>
        = SimpleDataSource(service = {onlyFilterHttpCode(apiService.inviteUser(uid,inviteid,inputtype))}).asObservable()

    fun  enterh5after(uid:String): Observable<CommonParseModel<AftrtHtmlModel>>
        = SimpleDataSource(service = {onlyFilterHttpCode(apiService.enterh5after(uid))}).asObservable()

    /**
     * Callers receive the CommonParseModel itself and must read the payload out of it.
     */
    fun  destroyGroup(uid:String): Observable<CommonParseModel<Any>>
        = SimpleDataSource(service = {onlyFilterHttpCode(apiService.destroyGroup(uid))}).asObservable()
}
