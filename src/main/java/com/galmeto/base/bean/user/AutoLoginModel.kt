package com.galmeto.base.bean.user

class AutoLoginModel {
    var sig //UserSig
            : String? = null
    var token: String? = null
    var utype //run time Type
            : String? = null
    /**
     * Both flags stay false unless the login data sets them.
     */
    var isIsagent // login is agent
            = false
    var isIsmanager // login is Manager
            = false
    var havesendgrab // has is redpack send
            = false
}
