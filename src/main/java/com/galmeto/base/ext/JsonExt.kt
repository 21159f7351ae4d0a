/*
 * Turns any object into a JSON string with the shared JsonUtil instance.
 */
package com.galmeto.base.ext

import com.galmeto.base.utils.JsonUtil

fun Any.toJson(): String = JsonUtil.getInstance().toJson(this)
