package com.quararen.datasource

import io.reactivex.Observable

interface IDataResource<R> {
    fun fetchStrategy(): FetchStrategy
    fun localObservable(): Observable<R>
    fun remoteRequest(): Observable<R>
    fun save(value: R)
    fun isCacheValid(): Boolean

    /** Remote results are saved to the cache as they arrive. */
    fun fetch(): Observable<R> =
        if (fetchStrategy() == FetchStrategy.CacheFirst && isCacheValid()) localObservable()
        else remoteRequest().doOnNext { save(it) }
}
