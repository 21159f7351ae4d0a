/*
 * Serializable holder for host settings: two nested beans for the zhichi and push-cert groups,
 * plus plain string and int values, so the whole tree can travel as one serialized object.
 */
package com.galmeto.base.bean.config

import java.io.Serializable

class HostConfig : Serializable {

    /**
     * Reading any lateinit field before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var zhichi: ZhichiBean
    lateinit var android_push_cert: AndroidPushCertBean
    lateinit var zsapi: String
    lateinit var zsstatic: String
    lateinit var zsweb: String
    var zsimSdkAppId = 0
    var zsimAccountType = 0
    lateinit var zsimPrefix: String
    lateinit var zsimBigGroupID: String

    class ZhichiBean : Serializable {
        var channelFlg: String? = null
        var sysNum: String? = null
        var groupId = "YOUR_ZHICHI_GROUP_ID"
        var appKey = "YOUR_ZHICHI_APP_KEY"

    }

    class AndroidPushCertBean : Serializable {
        var xiaomi: String? = null
        var huawei: String? = null
        var oppo: String? = null
        var vivo: String? = null
        var meizu: String? = null
    }

}
