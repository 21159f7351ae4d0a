/*
 * Shared constants for the IM and live-room code: preference and intent keys, integer command
 * codes for custom group messages, link-mic and PK signalling codes, handler message codes, error
 * codes, user-facing Chinese strings, activity request codes, network types and cache directory
 * names. Many command codes are offsets from BASE (0x100 = 256). Several groups reuse the same
 * numeric values, so a switch that mixes groups cannot tell those codes apart.
 */
package com.galmeto.im;

public class TCConstants {
    public final static boolean TX_ENABLE_LINK_MIC = true;

    /**
     * 7000~~~~~~~~~~~~~~~~~~~~~~~~SharedPreferences TAG
     */
    public static final String LOG_TAG = "MAY_LOG------->";
    public static final String FragmentData = "fragmentData";
    public static final String adminUidData = "adminUid";
    public static final String MSG_BANNER = "msgBanner";
    public static final String FragmentName = "FRAGMENTNAME";
    public static final String NO_SPEAK_TIME = "4294967295";
    public static final String INTENT_DATA = "intentData";
    public static final String MSG_USER_INFO = "userinfo";
    public static final String EXIT_APP = "EXIT_APP";
    public static final String USER_COVER = "user_cover";
    public static final String MSG_BUY_VIP_INTEGRAL = "integral";
    /**
     * The login channel codes are the strings 0 to 3, not ints, so compare them with equals.
     */
    public static final String Login_phone = "0";
    public static final String Login_sina = "1";
    public static final String Login_wx = "2";
    public static final String Login_qq = "3";

    /**
     * 3000~~~~~~~~~~~~~~~~~~~~~~~~~~~消息缓存内容
     */
    public final static int BASE = 0x100;

    /**
     * 0x100 + 0x3 gives 0x103 (259), so IMCMD_PAILN_TEXT is 0x104 (260). That is the same value as
     * LZCAVIMCMD_Custom_Others_Gift (BASE + 0x4) and the handler code MSG_GOTO_MAIN. All of these
     * are compile-time constants inlined into callers.
     */
    private final static int IMCMD_BASE = BASE + 0x3;

    public final static int IMCMD_PAILN_TEXT = IMCMD_BASE + 0x1;

    /**
     * These are 0x105 (261) and 0x106 (262). 261 equals MSG_REFRESH_VIEW, and 262 equals
     * SET_ADD_PHOTO_CAMERA.
     */
    public final static int IMCMD_ENTER_LIVE = BASE + 0x5;
    public final static int IMCMD_EXIT_LIVE = BASE + 0x6;

    /**
     * Offsets from BASE span -0x1 to 0x16 and are declared out of order, and 0x1 and 0x4 are each
     * already used twice, so search the whole class before adding one. 0x13 gives 275, the same
     * value as MSG_REFRESH_ANIMATION.
     */
    public final static int IMCMD_ANCHOR_RANK_GOUP = BASE + 0x13;//主播升级通知

    public final static int IMCMD_VIPLEVE = BASE + 0xC;//Vip升级

    public final static int IMCMD_KICK_MSG = BASE + 0xB;//踢人通知

    public final static int IMCMD_FOLLOW_MSG = BASE + 0xA;//关注

    public final static int IMCMD_DANMU = BASE + 0x8;//发送弹幕

    public final static int IMCMD_PRAISE = BASE + 0x7;//点赞

    public final static int IMCMD_FIRST_LIKE = BASE + 0x9;//第一次点赞

    /**
     * BASE + 0x1 is 257, shared with TIM_GROUP_SYSTEM_CUSTOM_SINA and MSG_LOGIN_SUCC (0x101).
     */
    public final static int YLBAVIMCMD_Custom_Gift = BASE + 0x1;//云联播

    public final static int YLBAVIMCMD_Custom_Bulletscreen = BASE + 0x2;//直播间弹幕

    public final static int AVIMCMD_Custom_CloseRoom = BASE + 0xD;//关闭房间

    public final static int AVIMCMD_Custom_Manager = BASE + 0xE;//设置超管

    public final static int IMCMD_BUY_VIP_SEND_INTEGRAL = BASE + 0x10;//购买vip获赠积分的消息

    public final static int AVIMCMD_Custom_NOSPEEK = BASE + 0x12;//禁言

    public final static int AVIMCMD_Custom_FishPackets = BASE + 0xF;//鱼丸积分奖励

    public final static int ENTRYEFFECT = BASE + 0x14;//进入房间特效sockct消息

    public final static int LZCAVIMCMD_Custom_Others_Gift = BASE + 0x4;//跑马灯

    /**
     * BASE - 0x1 is 0xFF (255), the only BASE-relative code below BASE; TIM_GROUP_SYSTEM_CUSTOM_QQ
     * is BASE itself.
     */
    public final static int TIM_GROUP_SYSTEM_CUSTOM_INFO = BASE - 0x1;

    public final static int TIM_GROUP_SYSTEM_CUSTOM_QQ = BASE;

    public final static int TIM_GROUP_SYSTEM_CUSTOM_SINA = BASE + 0x1;

    public final static int INVITE_CMD_REQUEST = 200001;

    /**
     * BASE + 0x11 is 273, equal to MSG_REFRESH_BACKLIST (0x111).
     */
    public final static int IMCMD_ANCHOR_STARTLIVE_SUCC = BASE + 0x11;

    public final static int SERVER_NOT_RESPONSE_CREATE_ROOM = 1002;

    /*****************复用组播消息 8 ~~~~*/
    // 主播连麦消息 100000~1000000
    public final static int LINKMIC_CMD_REQUEST = 100001;           // 请求连麦

    public final static int LINKMIC_CMD_ACCEPT = 100002;            // 接受连麦请求

    public final static int LINKMIC_CMD_REJECT = 100003;            // 拒绝连麦请求

    public final static int LINKMIC_CMD_MEMBER_JOIN_NOTIFY = 10004;// 新成员加入消息

    public final static int LINKMIC_CMD_MEMBER_EXIT_NOTIFY = 100006;// 成员退出消息

    public final static int LINKMIC_CMD_KICK_MEMBER = 100007;//把人踢下麦

    /**
     * Response types overlap: AUDIO and ACCEPT are both 1, so which meaning applies depends on the
     * field or message that carries the value.
     */
    public static final int LINKMIC_RESPONSE_TYPE_AUDIO = 1;        //音频连麦 ---- 图片显示带麦克风的图标

    public static final int LINKMIC_RESPONSE_TYPE_VIDEO = 0;        //视频连麦

    public static final int LINKMIC_RESPONSE_TYPE_ACCEPT = 1;       //请求被接受

    public static final int LINKMIC_RESPONSE_TYPE_REJECT = 2;       //请求被拒绝

    /**
     * These are 0x115 (277) and 0x116 (278), equal to MSG_REFRESH_NOWORDS and
     * MSG_REFRESH_BLACKLIST.
     */
    public static final int LINKMIC_START_REFRESH_UI_AUDIO = BASE + 0x15; //音频连麦

    public static final int LINKMIC_STOP_REFRESH_UI_AUDIO = BASE + 0x16; //推流结束

    public static final int IMCMD_LINKMIC_REQUEST = 100001;          // 请求连麦

    public static final int IMCMD_LINKMIC_RESPONSE_ACCEPT = 100002;                  // 接受连麦请求

    public static final int IMCMD_LINKMIC_RESPONSE_REFUSE = 100003;                  // 拒绝连麦请求

    public static final int IMCMD_LINKMIC_RESPONSE_THIS_REFUSE = 100004;          // 拒绝连麦请求

    public static final int IMCMD_LINKMIC_RESPONSE_ACCEPT_INFORM_OTHER = 100005;  //再有人请求连麦时点击接受的时候通知其他的人

    public static final int IMCMD_STOP_LINKMIC = 100006;            //主播停止连麦

    public static final int IMCMD_STOP_LINKMIC_INFORM_OTHER = 100007;            //主播停止连麦

    public static final String ERROR_MSG_LIVE_STOPPED = "直播已结束";

    public static final int ERROR_JOIN_GROUP_ERROR = 10015;

    public static final int ERROR_GROUP_NOT_EXIT = 10010;

    public static final int ERROR_QALSDK_NOT_INIT = 6013;

    public static final String ERROR_MSG_GROUP_NOT_EXIT = "直播已结束，加入失败";

    public static final String ERROR_MSG_JOIN_GROUP_FAILED = "加入房间失败，Error:";

    public static final String ERROR_RTMP_PLAY_FAILED = "视频流播放失败，Error:";

    public static final String ERROR_MSG_NOT_QCLOUD_LINK = "非腾讯云链接，若要放开限制请联系腾讯云商务团队";

    /**
     * These small callback and announcement codes fill 6 to 12 without gaps, with ROOM_ANNOUNCE at
     * 10 between the send and create codes.
     */
    public final static int IMCMD_ROOM_ANNOUNCE = 10;                      // 房间公告

    public final static int IMCMD_ON_JOINGROUP_SUCCESS = 6;                    // proc方法里使用，进群成功的回调

    public final static int IMCMD_ON_JOINGROUP_FAILED = 7;                    // proc方法里使用，进群失败的回调

    public final static int IMCMD_ON_SENDMSG_SUCCESS = 8;

    public final static int IMCMD_ON_SENDMSG_FAILED = 9;

    public final static int IMCMD_ROOM_CREATE_SUCCESS = 11;                    // proc方法里使用，创建聊天室成功的回调

    public final static int IMCMD_ROOM_CREATE_FAILED = 12;                    // proc方法里使用


    /**
     * 4000~~~~~~~~~~~~~~~~~~~~~~~~~~~~model参数
     */

    public final static String CHATROOM_MESSAGE = "chatRoomMsg";

    public final static String CHATROOM_AVROOM_MESSAGE = "chatAvRoomId";

    public final static String CHATROOM_INIT_ROOM = "chatInitRoom";

    public final static String CHATROOM_ENTENMODEL = "entenModel";

    public final static String SVR_RETURN_CODE = "returnValue";
    public final static String SVR_RETURN_MSG = "returnMsg";
    public final static String SVR_RETURN_DATA = "returnData";

    public static final String CHATROOMList = "roomList";

    /**
     * PK codes are 1010 and 1012 to 1018, with 1011 unassigned. LIVE_PK_FINISH is 1014, though it
     * is declared after LIVE_PK_CANCEL at 1015.
     */
    public static final int LIVE_PK_REQUEST = 1010;//直播pk请求
    public static final int LIVE_PK_RESPONSE_ACCEPT = 1012;//直播pk请求接受
    public static final int LIVE_PK_RESPONSE_REFUSE = 1013;//直播pk请求拒绝
    public static final int LIVE_PK_CANCEL = 1015;//直播pk取消
    public static final int LIVE_PK_FINISH = 1014; //直播pk结束
    public static final int LIVE_PK_START_INFORM = 1016;//直播开始广播
    public static final int LIVE_PK_STOP_INFORM = 1017;//直播结束广播
    public static final int LIVE_PK_ANCHOR_BUSY = 1018;//主播忙碌中

    /**
     * 2000~~~~~~~~~~~~~~~~~~~~~~~~~~~~~activity回传
     */

    public final static int SET_ADD_PHOTO_CAMERA = 262;
    /**
     * Request codes 262 to 264 share values with IMCMD_EXIT_LIVE, IMCMD_PRAISE (BASE + 0x7) and
     * IMCMD_DANMU (BASE + 0x8). This only matters if both kinds reach the same switch.
     */
    public final static int SET_ADD_PHOTO_ALBUM = 263;
    public final static int REQUEST_CROP_PICTURE = 264;
    public static final String ACTIVITY_RESULT = "activity_result";
    public static final String ACTIVITY_ISSHOWDIALOG = "showDialog";
    public static final String ACTIVITY_NEWFOLLOW = "isShow";
    public static final int RESULT_CODE_FROM_IDAUTH = 304;


    /**
     * 1000~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~handler定义
     */
    public static final int MSG_GOTO_LOGIN = 0x102;//进入登录页
    /**
     * Handler codes run in hex from 0x101 (257) to 0x119 (281), then in decimal from 282. Most
     * codes up to 0x116 equal a BASE command code; for example, 0x102 equals
     * YLBAVIMCMD_Custom_Bulletscreen (BASE + 0x2).
     */
    public static final int MSG_GOTO_START = 0x103;//进入开启页
    public static final int MSG_GOTO_MAIN = 0x104;//进入主页
    /**
     * Declared after 0x104, yet this is the lowest handler code, 257.
     */
    public static final int MSG_LOGIN_SUCC = 0x101;//登录回调
    public static final int MSG_REFRESH_VIEW = 0x105;
    public static final int MSG_REFRESH_MAMBER = 0x10D;//更新直播间 成员人数
    public static final int MSG_REFRESH_ENTENROOM = 0x10E;//进入直播间
    public static final int MSG_USERINFO_HEAD = 0x10C;//头像userinfo
    public static final int MSG_SEARCH_DATA = 0x109;//搜索接口返回
    public static final int MSG_SEARCH_ERROR = 0x10A;//搜索接口错误
    public static final int MSG_SEARCH_LICK = 0x10B;//点赞
    public static final int MSG_WERK_RECONNENTING = 0x10F;
    public static final int MSG_REFRESH_BACKLIST = 0x111;//本地和线上的黑名单重新同步
    public static final int MSG_REFRESH_REPORT = 0x110;
    public static final int MSG_REFRESH_CHANGER = 0x112;//更改权限刷新数据module
    public static final int MSG_REFRESH_ANIMATION = 0x113;//刷新动画imageview
    public static final int MSG_REFRESH_GIFTVIEW = 0x114;//Toast提示
    public static final int MSG_REFRESH_NOWORDS = 0x115;//无评论
    public static final int MSG_REFRESH_BLACKLIST = 0x116;//刷新黑名单
    public static final int MSG_REFRESH_CHANGER2 = 0x117;//更改权限刷新数据information
    public static final int MSG_REFRESH_FOLLOW = 0x118;//关注
    public static final int MSG_REFRESH_CANCELFOLLOW = 0x119;//取关
    /**
     * 282 is 0x11A, the value right after MSG_REFRESH_CANCELFOLLOW (0x119, 281).
     */
    public static final int MSG_REFRESH_VIBRATE = 282;//震屏
    public static final int MSG_AUTOLOGIN = 283;//自动登录
    public static final int MSG_REFRESH_ERROR = 284;//connect fail time out
    public static final int LINKMIC_RESPONSE_RECCUSS = 285;//请求连麦
    public static final int LINKMIC_RESPONSE_FILED = 286;//请求连麦错误回调
    public static final int MSG_REFRESH_AVROOM = 287;//刷新avroom播放器背景
    public static final int MSG_PUSHURL = 288;//回调直播流
    public static final int MSG_ENDLIVE = 289;//结束直播

    /**
     * Decimal handler codes 282 to 303 are spread over this block and the GET_CONFIG and
     * MSG_MYCONCERN_DATA sections. Each is used once except 295, which is unassigned.
     */
    public static final int MSG_OPEN_LOGIN = 294;//打开登录页面
    public static final int MSG_SYSTEMMSG_DATA = 297;//消息列表的系统消息
    public static final int MSG_CHATLIST_DATA = 299;//psc消息里列表
    public static final int MSG_REFERSH_BANNER = 300;//banner
    public static final int MSG_INTENET_CON_INFO = 301;//网络是否连接
    public static final int MSG_REMOVE_NO_SPEAK = 302;//解除禁言
    public final static int MSG_SET_LIVEMANAGER = 303;//设置超管的消息

    public static final int MSG_REFRESH_COINS = 293;//刷新金币数

    public static final int MSG_REFRESH_HOTRANK = 292;//我的关注的最热分界线


    /******************************* GET_CONFIG **********************/
    public static final int GET_CONFIG_SUCC = 290;        //从后台获取房间配置成功

    /**
     * 290 and 291 belong to the same decimal handler range as the codes above.
     */
    public static final int GET_CONFIG_ERROR = 291;       //从后台获取房间配置失败

    public static final int MSG_SERVICE_CONTACT_DATA = 298;//获取官方客服

    /******************************* GET_CONFIG **********************/


    /**
     * association网络连接状态
     */
    public static final int NETTYPE_WIFI = 0x00;
    /**
     * WIFI is 0 and NONE is 1, so an int left at its default of 0 reads as WIFI, not as no
     * network.
     */
    public static final int NETTYPE_NONE = 0x01;
    public static final int NETTYPE_2G = 0x02;
    public static final int NETTYPE_3G = 0x03;
    public static final int NETTYPE_4G = 0x04;

    /**
     * 9000 ~~~~~~~~~~~~~~~~~~~~~~~~我的关注
     */

    public static final int MSG_MYCONCERN_DATA = 296;


    /**
     * 其余定义变量    5000~~~~~~~~~~~~
     */

    public static final String TIPS_MSG_PUSH_GO_ING = "进入了直播间";
    public static final String TIPS_MSG_PUSH_GO_OUT = "离开了";
    public static final String TIPS_MSG_PUSH_HEAR = "点亮了爱心";
    public static final String TIPS_MSG_SHARE_ANCHOR = "分享了主播";
    public static final String TIPS_MSG_PUSH_FOLLOW = "关注了主播";
    public static final String TIPS_MSG_STOP_PUSH = "当前正在直播，是否退出直播？";

    /**
     * 8000~~~~~~~~~~~~~~~~~缓存目录
     */
    public static final String FILEPATH_ROOT_NAME = "qiyu";
    /**
     * None of these names contains a path separator, so each is a single directory or file name
     * segment.
     */
    public static final String FILEPATH_CAMERA_NAME = "camera";
    public static final String FILEPATH_HTTP = "http";
    public static final String FILEPATH_UPAPK_NAME = "upapk";
    public static final String FILE_WOERMARK = "file_word_mask";

    public static final String KEY_WOERMARK = "word_mask";

    public static final String FragmentType = "fragmentType";
    public static final String FragmentChatlist = "chatlist";
    public static final String FragmentSysMsg = "systemMsg";

    /**
     * 10000~~~~~~~~~~～～～～～～～～～～设置状态～～～
     */

    public static final int NO_LOGIN_CACHE = 0x4F1;//未登录


}
