/*
 * Builds the web page addresses the app opens, each by joining a path onto one of two
 * EnvironmentConfig bases, HOST_WEB_URL or HOST_URL. Every address except LIVE_COVER_RULE is a
 * lazy property: it is computed on first read and then cached for the life of the process, so the
 * host values must be settled before any of these are read, because later host changes are not
 * reflected.
 */
package com.galmeto.base.env

object WebUrlConfig {

    /**
     *商城
     */
    val WEB_MALL: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/mall/index"
    }
    /**
     *联系我们
     */
    val WEB_LINK_US: String by lazy {
        // Uses HOST_URL rather than HOST_WEB_URL, so this page follows the other base; swapping
        // the base changes which server serves it.
        EnvironmentConfig.HOST_URL + "/q101/contactus"
    }
    val PAY_PAL: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/func/wxpay"
    }

    //VIP会员
    val VIP_MEMBER: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/small/memberpage"
    }
    val NOBLE_MEMBER: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/small/vippage"
    }
    /**
     *幸运之星
     */
    val LUCKY_TOAST: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/newuser/luckyToast"
    }
    /**
     *兑换
     */
    val CASH_OUT: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/func/changeCoin"
    }
    //充值会员
    val CHARGE_MEMBER: String by lazy {
        EnvironmentConfig.HOST_URL + "/qymember"
    }

    //pk规则
    val PK_RULE: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/small/pkcode"
    }
    //分享
    val shareURL: String by lazy {
        // Ends with a slash, so anything appended to it becomes a new path segment under /share.
        EnvironmentConfig.HOST_URL + "/share/"
    }
    val jxt: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/gh/xjt"
    }
    //分享
    val newUserShare: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/inviteFriIndex"
    }
    //邀请公馆管家
    val inviteButlersIndex: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/inviteButlersIndex"
    }

    /**
     * 规则
     */
    val getrulePic: String by lazy {
        EnvironmentConfig.HOST_URL + "/webview/newsgrulers"
    }


    val GET_COIN: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/mjt/gz"
    }
    val GuildSilentTalk: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/gh/forbiddenTalk"
    }
    val GuildLevel: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/presentStep"
    }

    val userdiamond: String by lazy {
        EnvironmentConfig.HOST_URL + "/webview/userdiamond"
    }

    /**
     * A fixed address that does not depend on EnvironmentConfig; the private setter means only
     * code inside this object may reassign it.
     */
    var LIVE_COVER_RULE: String = "http://cdn.static.livestream.example/201904/1548317084c90855.jpg"
        private set

    //新人充值 dialog
    val appPayToast: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/func/appPayToast"
    }
    val changeCoin: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/share/changeCoin"
    }
    val privacyscCh: String by lazy {
        EnvironmentConfig.HOST_WEB_URL + "/privacysc"
    }
}
