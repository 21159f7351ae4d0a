/*
 * Serializable record of one user's profile, mostly nullable strings, flags and counters, with a
 * nested avatar bean for the invester list. toString prints a readable subset of the fields, and
 * the fixed serialVersionUID keeps earlier serialized forms readable after compatible class
 * changes.
 */
package com.galmeto.base.bean.user

import com.galmeto.base.bean.live.LiveModel

import java.io.Serializable

class UserInfoModel : Serializable {
    var rename: String? = null

    var sex: String? = null

    /**
     * 壳贝
     */
    var shell: String? = null

    var isnewviplabel = false
    var coin: String? = null

    /**
     * 经验等级
     */
    var level: String? = null
    var fans: String? = null

    /**
     * 关注
     */
    var concern: String? = null

    var isRealName //是否已实名验证 true 已验证 false 未验证
            = false

    /**
     * 魅力等级
     */
    var anchorLevel: String? = null
    var xanchor: String? = null

    /**
     * 头像审核状态
     */
    var avatarstatus = 0
    var is_agent //是否签约代理主播
            = false
    @get:JvmName("is_viceAgent")
    var is_viceAgent //是否是副代理
            = false
    @get:JvmName("is_excellent")
    var is_excellent = false //是否为优质主播
    var uid = 0

    var familyname: String? = null
    var cellphone: String? = null
    /**
     * 魅力值
     */
    var popularity: String? = null
    var vip_level: String? = null

    /**
     * Nullable Int, so null means no status was set; toString prints it quoted, as
     * authStatus='null'.
     */
    var authstatus: Int? = null
    var nickname //昵称
            : String? = null
    var avatar //头像地址
            : String? = null
    var authName: String? = null
    var sign //个性签名
            : String? = null
    var isfirstrecharge //是否是首次充值
            = false
    var myconcern // 用于判断自己是否关注了这个人 true为关注，false为没有关注
            = false
    var cordtimes: String? = null
    var consume: String? = null
    var onLiving: LiveModel? = null
    /**
     * Nullable list whose items carry only an avatar string each.
     */
    var invester: List<InvesterBean>? = null
    var token: String? = null

    class InvesterBean : Serializable {
        var avatar: String? = null
    }

    /**
     * Only some fields are printed, and authstatus is labelled authStatus. Null values print as
     * the text null, and the boolean isfirstrecharge is quoted like a string, for example
     * isfirstrecharge='false'.
     */
    override fun toString(): String {
        return "UserInfoModel{" +
                "uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", fans='" + fans + '\'' +
                ", concern='" + concern + '\'' +
                ", level=" + level +
                ", coin='" + coin + '\'' +
                ", shell='" + shell + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", is_agent=" + is_agent +
                ", authStatus='" + authstatus + '\'' +
                ", authName='" + authName + '\'' +
                ", sign='" + sign + '\'' +
                ", xanchor='" + xanchor + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", isfirstrecharge='" + isfirstrecharge + '\'' +
                '}'
    }


    companion object {
        private const val serialVersionUID = -7060210544600464481L
    }
}
