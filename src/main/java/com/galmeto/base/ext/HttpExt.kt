package com.galmeto.base.ext

import com.calrovel.live.model.base.CommonListResult
import com.calrovel.live.model.base.CommonParseModel
import io.reactivex.Observable

/**
 * Reply filters for the Retrofit services: a reply whose code is not 200 becomes an error with the
 * reply's message. The "only" forms keep the reply wrapper; the others hand on its data (a reply
 * without data hands on a plain Any).
 */
private fun <M> M.checkCode(code: String?, message: String?): M =
    if (code == "200") this else throw RuntimeException(message)

fun <T> Observable<CommonParseModel<T>>.onlyFilterHttpCode(): Observable<CommonParseModel<T>> =
    map { it.checkCode(it.code, it.message) }

@Suppress("UNCHECKED_CAST")
fun <T> Observable<CommonParseModel<T>>.filterHttpCode(): Observable<T> =
    onlyFilterHttpCode().map { (it.data ?: Any()) as T }

@JvmName("onlyFilterHttpCodeOf")
fun <T> onlyFilterHttpCode(reply: Observable<CommonParseModel<T>>) = reply.onlyFilterHttpCode()

@JvmName("filterHttpCodeOf")
fun <T> filterHttpCode(reply: Observable<CommonParseModel<T>>) = reply.filterHttpCode()

fun <T> listOnlyFilterHttpCode(reply: Observable<CommonListResult<T>>): Observable<CommonListResult<T>> =
    reply.map { it.checkCode(it.code, it.message) }

fun <T> listFilterHttpCode(reply: Observable<CommonListResult<T>>): Observable<List<T>> =
    listOnlyFilterHttpCode(reply).map { it.data ?: emptyList() }
