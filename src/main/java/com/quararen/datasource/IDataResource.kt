package com.quararen.datasource

import io.reactivex.Observable

interface IDataResource<R> {
    fun fetchStrategy(): FetchStrategy
    fun localObservable(): Observable<R>
    fun remoteRequest(): Observable<R>
    fun save(value: R)
    fun isCacheValid(): Boolean

    /** A valid cache answers when it holds a value; else the remote does, and its results are saved to the cache as they arrive. */
    fun fetch(): Observable<R> {
        val remote = remoteRequest().doOnNext { save(it) }
        return if (fetchStrategy() == FetchStrategy.CacheFirst && isCacheValid()) localObservable().switchIfEmpty(remote) else remote
    }
}
