/*
 * Builds the app's fixed constants and the full set of server addresses as mutable static strings.
 * The static block fills every address from empty bases, so each field holds a bare path such as
 * "/q100/active" before any host config exists. Constructing an instance with a HostConfig reruns
 * build with the config's API and web bases and sets imPrefix, overwriting the same static fields
 * for the whole process. Many fields are aliases: one assignment chain gives several names the
 * same string, so those names always agree after each build.
 */
package com.calrovel.live.application;

import com.galmeto.base.bean.config.HostConfig;

/**
 * App constants and the server addresses. The addresses are built from the fetched host config:
 * API paths on zsapi, web pages on zsweb. Until a config arrives they are bare paths.
 */
public class AppConfig {
    /**
     * All five int names are the same value 8; they are aliases for code that reads the id under
     * different names.
     */
    public static final int appId = 8, appNum = appId, APP_NUM = appId, platform = appId, PLATFORM = appId;
    /**
     * The five channel names and GALMETO_CHANNEL all hold the same chanic string, while
     * CLIENT_TYPE is a separate constant.
     */
    public static final String chanic = "ASO000", channel = chanic, CHANNEL = chanic, appChannel = chanic, APP_CHANNEL = chanic,
            GALMETO_CHANNEL = chanic, CLIENT_TYPE = "android";
    /** Prefix of IM user and group ids (host config zsimPrefix). */
    public static String imPrefix = "";

    /**
     * These fields are not final: build assigns them, and a later constructor call replaces them.
     * A string copied out of one of them before the constructor runs keeps the old bare path.
     */
    public static String ACTIVE_URL, ANCHOR_LEVEL_URL, ANCHOR_STAR_LEVEL_URL, ANNOUNCE_URL, ATTENDANCE_API, AUTH_STATUS_URL, AUTO_LOGIN,
            BANNER_LIST, BANNER_URL, BAN_LIVING_URL, BIND_WECHAT_URL, BLACK_LIST, BLACK_LIST_OPERATE, BLANK_REQUEST_URL, BOOTMSG,
            BOUND_ANCHOR_LIST, BOUND_ANCHOR_REMOVE, BROWSE_LIST_URL, COIN_URL, DAILY_TASKS, DAILY_TASKS_URL, DAILY_TASK_REWARD, DEBLOCKING,
            DESTROY_GROUP_URL, EDIT_INFO_URL, UPDATE_USER_INFO, EIGHT_RANK_URL, END_LIVE_URL, ENTEN_URL, ENTER_ROOM, ENTER_ROOM_URL,
            MANAGER_LIST_URL, ROOM_MANAGER_URL, ROOM_OPERATION_URL, LIVE_MANAGER_URL, FAMILY_ANCHOR_FANUP_URL, FAMILY_ANCHOR_LIST_URL,
            FAMILY_ANCHOR_LIVE_URL, FAMILY_ANCHOR_NEWACCESS_URL, FAMILY_ANCHOR_SHARE_URL, FAMILY_LIVE_LIST_URL, FAMILY_STAR_LEVEL_URL,
            FEEDBACK_URL, FIRST_CHARGE_URL, FOLLOW, FOLLOW_API, FOLLOW_URL, FOLLOW_LIST_URL, FOUND_DOWNLOAD_REPORT_URL, GIFT_LIST_URL, GUARDIAN_RANK_URL,
            INVITE_PARTNER_URL, LEAVE_ROOM_SERVICE, LINK_MIC_PLAY_SERVICE, LINK_MIC_PUSH_SERVICE, LINK_MIC_STATUS_SERVICE, LIVE_LIST,
            LIVE_ROOM_URL, MEDAL_EFFECT_URL, MEMBER_LIST_URL, memberListUrl, MY_CAPITAL_URL, myCapitalUrl, NEARBY_LIVE_URL, NOBLE_URL,
            nobilityInfoUrl, OAUTH_LOGIN, OPEN_RED_PACKET_API, SEND_RED_PACKET_API, PK_APRON_LIST, PK_END_SERVICE, URL_PK_END, PK_LIST, PK_RECORD_URL,
            PK_REQUEST, PK_RESULT_SERVICE, PK_STATUS_SERVICE, URL_PK_CURRENT_RESULT, REFUSE_PK_URL, QR_CODE_URL, RANKING_LIST_URL, RANK_URL,
            RECOMMEND_FOLLOW_URL, RECOMMEND_LIST_URL, RED_PACKET_LIST_API, RED_PACKET_RECORD_API, REPORT_URL, SEAL_ACCOUNT_URL,
            SEARCH_USER_URL, SEND_GIFT_URL, SHARE_CALLBACK_URL, shareReportUrl, SHARE_USER_API, SHELL2COINS_URL, SHELL2COIN_LIST_URL,
            SPEAK_BAN_URL, SWITCH_URL, THIRD_LOGIN, UPDATE_URL, UPLOAD_HEAD_URL, URL_FOUND_LIST, URL_GIFT_DEDUCT_LIST, URL_IDENTITY_AUTH,
            URL_INVITE_CODE, USEPROP_CONFIG_URL, USEPROP_URL, USER_INFO_URL, userInfoUrl, WITHDRAW_RECORD_URL, WITHDRAW_URL,
            announcementUrl, joinFamilyUrl, liveInfoUrl, startLiveUrl, systemNavUrl, uploadImageUrl, SHARE_ROOM_URL, shareUrlPrefix;
    /** Phone binding: SEND_SMS_URL sends the SMS code, BIND_PHONE_URL binds, UNBIND_PHONE_URL unbinds. */
    public static String SEND_SMS_URL, BIND_PHONE_URL, UNBIND_PHONE_URL;
    /** PK_MATCH_URL: PK match candidates; MY_LEVEL_URL: the user's level. */
    public static String PK_MATCH_URL, MY_LEVEL_URL;

    // web pages
    public static String webBaseUrl, SITE_URL, officialSiteUrl, IMAGE_BASE_URL, USER_AGREEMENT, PRIVACY_URL, webUrl, INVITE_URL, inviteFriendUrl,
            inviteFriendsUrl, profitUrl, incomeUrl, rechargeUrl, myRewardUrl, orderVipUrl, nobleUrl, nobilityUrl, buyVipUrl,
            anchorLevelUrl, exchangeCoinUrl, dailyRewardUrl;

    static {
        // Runs once when the class loads, so the fields are never null before a host config
        // arrives; with empty bases each address is just its path, for example ACTIVE_URL is
        // "/q100/active".
        build("", "");
    }

    /**
     * Creating an instance exists only for its side effect: it rewrites the shared static fields,
     * so the last HostConfig passed wins for every reader.
     */
    public AppConfig(HostConfig hostConfig) {
        // imPrefix takes whatever the config returns here, replacing the empty default set at
        // declaration.
        imPrefix = hostConfig.getZsimPrefix();
        build(hostConfig.getZsapi(), hostConfig.getZsweb());
    }

    /**
     * Plain string concatenation with no separator handling: with api "A" and web "W", ACTIVE_URL
     * becomes "A/q100/active" and rechargeUrl becomes "W/recharge". API addresses use the first
     * argument and page addresses use the second.
     */
    private static void build(String api, String web) {
        ACTIVE_URL = api + "/q100/active";
        ANCHOR_LEVEL_URL = api + "/q100/anchorlevel";
        ANCHOR_STAR_LEVEL_URL = api + "/q100/anchorstarlevel";
        ANNOUNCE_URL = api + "/q100/announce";
        announcementUrl = api + "/q100/liveannounce";
        ATTENDANCE_API = api + "/q100/attendance";
        AUTH_STATUS_URL = api + "/q100/getAuthInfo";
        AUTO_LOGIN = api + "/live/autologin";
        OAUTH_LOGIN = api + "/live/oauthlogin";
        THIRD_LOGIN = api + "/live/thirdlogin";
        BIND_WECHAT_URL = api + "/live/bindwechat";
        SEND_SMS_URL = api + "/live/sendSmsOverseas";
        BIND_PHONE_URL = api + "/live/bindphone";
        UNBIND_PHONE_URL = api + "/live/unbindphone";
        BANNER_LIST = api + "/q100/lunbo";
        BANNER_URL = api + "/q100/roomLunbo";
        BOOTMSG = api + "/q100/bootmsg";
        UPDATE_URL = api + "/q100/checkupdate";
        SWITCH_URL = api + "/q100/switch";
        QR_CODE_URL = api + "/q100/qrcode";
        BLACK_LIST = api + "/live/blacklist";
        BLACK_LIST_OPERATE = api + "/live/dellblacklist";
        BLANK_REQUEST_URL = api + "/live/heartbeat";
        BOUND_ANCHOR_LIST = api + "/family/boundanchors";
        BOUND_ANCHOR_REMOVE = api + "/family/unbindanchor";
        BROWSE_LIST_URL = api + "/q100/browse";
        COIN_URL = api + "/q101/mycoinremain";
        // Chained assignment gives both daily-task names the same address, so the two can never
        // diverge.
        DAILY_TASKS = DAILY_TASKS_URL = api + "/q100/dailytasks";
        DAILY_TASK_REWARD = api + "/q100/taskreward";
        DEBLOCKING = api + "/live/roompassword";
        DESTROY_GROUP_URL = api + "/live/destroyGroup";
        // Profile editing and UPDATE_USER_INFO share one address.
        EDIT_INFO_URL = UPDATE_USER_INFO = api + "/q100/editinfo";
        uploadImageUrl = api + "/q100/uploadimg";
        UPLOAD_HEAD_URL = api + "/slive/headimg";
        EIGHT_RANK_URL = api + "/q100/eightrank";
        ENTEN_URL = api + "/live/enterroom";
        LEAVE_ROOM_SERVICE = api + "/live/outroom";
        // Five names, covering entering a room, manager lists and room operations, all point at
        // the single groupmanage path; only the request contents can tell them apart.
        ENTER_ROOM = ENTER_ROOM_URL = MANAGER_LIST_URL = ROOM_MANAGER_URL = ROOM_OPERATION_URL = api + "/live/groupmanage";
        LIVE_MANAGER_URL = api + "/live/groupadmin";
        FAMILY_ANCHOR_FANUP_URL = api + "/family/fanup";
        FAMILY_ANCHOR_LIST_URL = api + "/family/anchors";
        FAMILY_ANCHOR_LIVE_URL = api + "/family/live";
        FAMILY_ANCHOR_NEWACCESS_URL = api + "/family/newaccess";
        FAMILY_ANCHOR_SHARE_URL = api + "/family/share";
        FAMILY_LIVE_LIST_URL = api + "/family/liverooms";
        FAMILY_STAR_LEVEL_URL = api + "/family/starlevel";
        joinFamilyUrl = api + "/family/join";
        FEEDBACK_URL = api + "/q100/feedback";
        FIRST_CHARGE_URL = api + "/q100/firstcharge";
        // FOLLOW, FOLLOW_API and FOLLOW_URL are the same address.
        FOLLOW = FOLLOW_API = FOLLOW_URL = api + "/q100/follow";
        FOLLOW_LIST_URL = api + "/q100/followlist";
        RECOMMEND_FOLLOW_URL = api + "/q100/recommendfollow";
        RECOMMEND_LIST_URL = api + "/q100/recommend";
        SEARCH_USER_URL = api + "/q100/search";
        URL_FOUND_LIST = api + "/q100/found";
        FOUND_DOWNLOAD_REPORT_URL = api + "/q100/founddownload";
        GIFT_LIST_URL = api + "/q100/giftlist";
        SEND_GIFT_URL = api + "/q100/buygrab";
        USEPROP_CONFIG_URL = api + "/q100/allprice";
        USEPROP_URL = api + "/q100/useprop";
        GUARDIAN_RANK_URL = api + "/q100/guardianrank";
        RANKING_LIST_URL = api + "/q100/ranking";
        RANK_URL = api + "/live/rank";
        LIVE_LIST = api + "/live/list";
        NEARBY_LIVE_URL = api + "/live/nearby";
        MEDAL_EFFECT_URL = api + "/q100/medaleffect";
        // Each of these three lines pairs an upper-case name with a camel-case alias for the same
        // path.
        MEMBER_LIST_URL = memberListUrl = api + "/live/roommember";
        MY_CAPITAL_URL = myCapitalUrl = api + "/q100/mycapital";
        NOBLE_URL = nobilityInfoUrl = api + "/q100/noble";
        OPEN_RED_PACKET_API = api + "/q100/openredpacket";
        SEND_RED_PACKET_API = api + "/q100/sendredpacket";
        RED_PACKET_LIST_API = api + "/q100/redpackets";
        RED_PACKET_RECORD_API = api + "/q100/redpacketrecord";
        REPORT_URL = api + "/q100/report";
        SPEAK_BAN_URL = api + "/live/setnospeaking";
        SEAL_ACCOUNT_URL = api + "/q101/setnologin";
        BAN_LIVING_URL = api + "/slive/appControlLiveSteam";
        SHARE_CALLBACK_URL = shareReportUrl = api + "/q100/sharereport";
        SHARE_USER_API = api + "/q100/shareuser";
        SHELL2COINS_URL = api + "/q100/shell2coin";
        SHELL2COIN_LIST_URL = api + "/q100/shell2coinlist";
        URL_GIFT_DEDUCT_LIST = api + "/q100/giftdeduct";
        URL_IDENTITY_AUTH = api + "/q100/identityauth";
        URL_INVITE_CODE = api + "/q100/invitecode";
        USER_INFO_URL = api + "/q100/uinfo";
        userInfoUrl = api + "/q102/settingcenter";
        MY_LEVEL_URL = api + "/q100/mylevel";
        WITHDRAW_RECORD_URL = api + "/q100/withdrawrecord";
        WITHDRAW_URL = api + "/q100/withdraw";
        systemNavUrl = api + "/q100/sysmsg";
        LIVE_ROOM_URL = api + "/slive/myroom";
        startLiveUrl = api + "/slive/startlive";
        END_LIVE_URL = api + "/slive/endlive";
        liveInfoUrl = api + "/slive/pushurl";
        INVITE_PARTNER_URL = api + "/slive/invitepartner";
        LINK_MIC_PLAY_SERVICE = api + "/slive/linkmicplay";
        LINK_MIC_PUSH_SERVICE = api + "/slive/linkmicpush";
        LINK_MIC_STATUS_SERVICE = api + "/slive/linkmicstatus";
        PK_APRON_LIST = api + "/pk/apronlist";
        // Both PK end names share the /pk/end address.
        PK_END_SERVICE = URL_PK_END = api + "/pk/end";
        PK_LIST = api + "/pk/list";
        PK_MATCH_URL = api + "/pk/match";
        PK_RECORD_URL = api + "/pk/record";
        PK_REQUEST = api + "/pk/request";
        PK_RESULT_SERVICE = api + "/pk/result";
        PK_STATUS_SERVICE = api + "/pk/status";
        URL_PK_CURRENT_RESULT = api + "/pk/current";
        REFUSE_PK_URL = api + "/pk/refuse";
        // Unlike the other addresses this one ends with a slash, so a value appended to it needs
        // no separator: "A/share/" plus "42" gives "A/share/42".
        SHARE_ROOM_URL = shareUrlPrefix = api + "/share/";

        // Four names are the bare web base with no path added; with web "" they are all empty
        // strings.
        webBaseUrl = SITE_URL = officialSiteUrl = IMAGE_BASE_URL = web;
        USER_AGREEMENT = web + "/agreement";
        PRIVACY_URL = web + "/privacysc";
        webUrl = web + "/func/wxpay";
        INVITE_URL = inviteFriendUrl = inviteFriendsUrl = web + "/inviteFriIndex";
        profitUrl = incomeUrl = web + "/income";
        rechargeUrl = web + "/recharge";
        myRewardUrl = web + "/reward";
        // Three VIP and nobility page names share one page.
        orderVipUrl = nobleUrl = nobilityUrl = web + "/small/vippage";
        buyVipUrl = web + "/small/memberpage";
        anchorLevelUrl = web + "/anchorlevel";
        exchangeCoinUrl = web + "/func/changeCoin";
        dailyRewardUrl = web + "/dailyreward";
    }
}
