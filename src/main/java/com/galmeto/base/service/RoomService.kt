/*
 * Declares the live-room HTTP API as a Retrofit interface covering room membership, banners, push
 * URLs, group administration, moderation, reports, gift and prop purchases, balances, room entry
 * and exit, invites and follows. Each method returns an RxJava Observable wrapping the server
 * envelope, either CommonListResult or CommonParseModel, and the request goes out when that
 * Observable is subscribed. Most calls POST form fields. getBanner and inviteUser send GET query
 * parameters, and getSmPushUrl posts a caller-built RequestBody unchanged. The interface holds no
 * state and does not enforce any order between calls.
 */
package com.galmeto.base.service

import com.quararen.renovace2.thread.RenovaceThread
import com.quararen.renovace2.thread.ThreadStrategy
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
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * There is no hand-written implementation: Retrofit builds a proxy from these annotations, and
 * every method carries the same RenovaceThread(ThreadStrategy.MAIN) marker.
 */
interface RoomService {

    /**
     * 群成员
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/roommember")
    fun getRoomMember(
            @Field("rid") rid: String,
            @Field("cpi") cpi: String,
            @Field("uid") uid: String,
            @Field("is_list") is_list: String): Observable<CommonListResult<MemberModel>>

    /**
     * 获取banner
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @GET("/q100/roomLunbo")
    fun getBanner(@Query("uid") uid: Int,
                  @Query("auid") liverId: String,
                  @Query("posi") posi: String,
                  @Query("auth") auth: String): Observable<CommonListResult<BannerModel>>
    /**
     * 获取sm推流地址
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @POST("/slive/smpushurl")
    fun getSmPushUrl(@Body requestBody: RequestBody): Observable<CommonParseModel<PushUrlModel>>

    /**
     * The command and type strings choose the operation, with values defined by the server. The
     * payload is typed Any, so only the envelope is usable.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/groupmanage")
    fun getGroupManage(@Field("uid") uid: String,
                       @Field("adminUid") adminUid: String,
                       @Field("command") command: String,
                       @Field("type") type: String,
                       @Field("dellUid") dellUid: String,
                       @Field("cpi") cpi: String):
            Observable<CommonParseModel<Any>>

    /**
     * Takes the same rid and uid fields as getEnterRoom, but sends no token.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/outroom")
    fun getOutRoom(@Field("rid") rid: String, @Field("uid") uid: String): Observable<CommonParseModel<Any>>

    /**
     * Retrofit's default string conversion sends the Boolean is_anchor field as the text "true" or
     * "false".
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/report")
    fun getReport(@Field("uid") uid: String, @Field("ruid") ruid: String,
                  @Field("reason") reason: String, @Field("is_anchor") is_anchor: Boolean):
            Observable<CommonParseModel<Any>>

    /**
     * The Kotlin names differ from the wire names: peerId is sent as "uid", and the caller's own
     * uid is sent as "muid".
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/uinfo")
    fun getRoomUserInfo(
            @Field("uid") peerId: String,
            @Field("muid") uid: Int,
            @Field("auid") auid: String
    ): Observable<CommonParseModel<UinfoModel>>

    /**
     * Unlike most ids in this interface, uid and buid are Int. The command field selects the
     * action on the blacklist endpoint.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/dellblacklist")
    fun optionBlackList(
            @Field("uid") uid: Int,
            @Field("buid") buid: Int,
            @Field("command") command: String
    ): Observable<CommonParseModel<Any>>

    /**
     * Every field is a String, including timespan, so callers must format numbers before passing
     * them.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/setnospeaking")
    fun setnospeaking(
            @Field("uid") uid: String,
            @Field("delluid") delluid: String,
            @Field("crid") crid: String,
            @Field("type") type: String,
            @Field("timespan") timespan: String): Observable<CommonParseModel<Any>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q101/setnologin")
    fun setnologin(@Field("delluid") delluid: String, @Field("uid") uid: String): Observable<CommonParseModel<Any>>

    /**
     * The payload is the nested GiftAnimationModel.DataBean type, and num travels as a String
     * rather than a number.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/buygrab")
    fun getBuygrab(@Field("uid") uid: String, @Field("auid") auid: String, @Field("isliver") isliver: Boolean,
                   @Field("grabid") grabid: String, @Field("num") num: String):
            Observable<CommonParseModel<GiftAnimationModel.DataBean>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/getAuthInfo")
    fun getAuthInfo(@Field("uid") uid: String): Observable<CommonParseModel<AuthInfoModel>>

    /**
     * getAllprice below decodes into the same UsepropConfigModel payload type.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/useprop")
    fun getUseprop(@Field("uid") uid: String, @Field("auid") auid: String,
                   @Field("field") field: String, @Field("contents") contents: String):
            Observable<CommonParseModel<UsepropConfigModel>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/mycapital")
    fun getMyCapital(@Field("uid") uid: String): Observable<CommonParseModel<MyCapitalModel>>


    /**
     * The token is sent in the form body alongside rid and uid.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/enterroom")
    fun getEnterRoom(@Field("rid") rid: String, @Field("uid") uid: String, @Field("token") token: String):
            Observable<CommonParseModel<EntenModel>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q101/mycoinremain")
    fun getMyCoin(@Field("uid") uid: String): Observable<CommonParseModel<MyCoinNum>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/allprice")
    fun getAllprice(@Field("uid") uid: String): Observable<CommonParseModel<UsepropConfigModel>>


    /**
     * This is a GET, so uid, inviteid and inputtype appear in the URL query string instead of a
     * form body.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @GET("/invite/inviteUser")
    fun inviteUser(
            @Query("uid") uid: String,
            @Query("inviteid") inviteid: String,
            @Query("inputtype") inputtype: String
    ): Observable<CommonParseModel<Any>>

    /**
     * 开启关闭流
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/slive/appControlLiveSteam")
    fun setControlLiveSteam(
            @Field("adminUid") adminUid: String,
            @Field("uid") showId: String,
            @Field("endTS") timespan: String
    ): Observable<CommonParseModel<Any>>


    /**
     * Takes the same uid, adminUid and cpi fields as getGroupManage, but decodes the payload as
     * InviteModel instead of Any.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/groupadmin")
    fun groupadmin(
            @Field("uid") uid: String,
            @Field("type") type: String,
            @Field("adminUid") adminUid: String,
            @Field("cpi") cpi: String
    ): Observable<CommonParseModel<InviteModel>>

    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/live/destroyGroup")
    fun destroyGroup(@Field("uid") uid: String): Observable<CommonParseModel<Any>>

    /**
     * The type field selects the follow operation; rename is sent on every call.
     */
    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/follow")
    fun followUser(@Field("uid") uid: String,
                   @Field("type") type: String,
                   @Field("followuid") followuid: String,
                   @Field("rename") rename: String):
            Observable<CommonParseModel<Any>>


    @RenovaceThread(ThreadStrategy.MAIN)
    @FormUrlEncoded
    @POST("/q100/enterh5after")
    fun enterh5after(@Field("uid") uid: String): Observable<CommonParseModel<AftrtHtmlModel>>

}
