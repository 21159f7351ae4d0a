/*
 * A single instance is created on the first getInstance call through Holder; it holds no state.
 */
package com.galmeto.base.helper

class UserInfoCache private constructor() {

    companion object {
        fun getInstance(): UserInfoCache {
            return Holder.instance
        }
    }

    private object Holder {
        val instance = UserInfoCache()
    }
}
