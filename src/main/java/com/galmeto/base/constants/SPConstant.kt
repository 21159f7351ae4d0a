/*
 * Groups store names and keys for user and server config; User.spName alone is var, and AppConfig
 * declares nothing.
 */
package com.galmeto.base.constants

object SPConstant {
    object User {
        var spName = "config:user"
        val KEY_UID = "uid"
        val KEY_USER_INFO = "user_info"
        val KEY_USER_LOGIN_MODEL = "USER_LOGIN_MODEL"
    }

    object Config {
        val KEY_ENVIRONMENT = "KEY_ENVIRONMENT"
        val SpName = "config:server"
    }

    object AppConfig
}
