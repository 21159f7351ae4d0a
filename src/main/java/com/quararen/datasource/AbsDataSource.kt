/*
 * Serves data of type R by reading local values from an optional LocalCacheProvide and remote
 * values from the subclass's remoteObservable, which remoteRequest wraps. Without a provider, the
 * local stream completes without emitting, save does nothing and the cache counts as invalid. A
 * null strategy falls back to OnlyRemote.
 */
package com.quararen.datasource

import com.quararen.datasource.cache.LocalCacheProvide
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class AbsDataSource<R>(private var cacheProvider: LocalCacheProvide<R>? = null,
                                private var fetchStrategy: FetchStrategy? = FetchStrategy.OnlyRemote) : IDataResource<R> {
    override fun fetch(): Observable<R> {
        return super.fetch()
    }

    override fun fetchStrategy(): FetchStrategy {
        return fetchStrategy ?: FetchStrategy.OnlyRemote
    }

    override fun localObservable(): Observable<R> {
        return Observable.create<R> { emitter ->
            cacheProvider?.load()?.run {
                emitter.onNext(this)
            }
            emitter.onComplete()
        }
    }

    final override fun remoteRequest(): Observable<R> {
        // Each subscription calls remoteObservable again, because create runs its block per
        // subscriber.
        return Observable.create<R> { emitter ->
            // forward the remote results to the emitter
            remoteObservable().subscribe(object : Observer<R> {
                override fun onSubscribe(d: Disposable) {
                    // Handing the inner Disposable to the emitter means disposing the outer stream
                    // also cancels the remote subscription.
                    emitter.setDisposable(d)
                }

                override fun onNext(t: R) {
                    emitter.onNext(t)
                }

                override fun onError(e: Throwable) {
                    emitter.onError(e)
                }

                override fun onComplete() {
                    emitter.onComplete()
                }
            })
        }
    }

    /**
     * Subclasses supply the network stream here; remoteRequest is final, so this is their only
     * hook into remote fetching.
     */
    abstract fun remoteObservable(): Observable<R>

    open override fun save(value: R) {
        cacheProvider?.save(value)
    }

    override fun isCacheValid(): Boolean {
        return cacheProvider?.isCacheValid() ?: false
    }
}
