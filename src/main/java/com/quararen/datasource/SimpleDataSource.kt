package com.quararen.datasource

import io.reactivex.Observable

/** A remote-only data source over one request, given as service or as remoteCallable. */
class SimpleDataSource<R>(
    service: (() -> Observable<R>)? = null,
    remoteCallable: (() -> Observable<R>)? = null
) : AbsDataSource<R>() {
    private val request = (service ?: remoteCallable)!!

    override fun remoteObservable(): Observable<R> = request()

    fun asObservable(): Observable<R> = fetch()
}
