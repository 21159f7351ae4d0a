package com.quararen.frame.mvvm.architecture

import com.galmeto.base.env.EnvironmentConfig
import com.quararen.frame.mvvm.ViewModelFactory
import com.quararen.renovace2.thread.RenovaceThread
import com.quararen.renovace2.thread.ThreadStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * apiService is the Retrofit implementation of the service interface T, on the API host of the
 * host config. Calls run one at a time on one background thread, in the order they were made (a
 * room's enter reply comes before the member list that reads it); @RenovaceThread(MAIN) delivers
 * their results on the main thread.
 */
abstract class BaseReposity<T> {

    @Suppress("UNCHECKED_CAST")
    val apiService: T by lazy {
        retrofit().create(ViewModelFactory.typeArgument(javaClass, Any::class.java) as Class<T>)
    }

    private companion object {
        var retrofit: Retrofit? = null

        @Synchronized
        fun retrofit(): Retrofit {
            val host = EnvironmentConfig.HOST_URL.let { if (it.endsWith("/")) it else "$it/" }
            retrofit?.takeIf { it.baseUrl().toString() == host }?.let { return it }
            return Retrofit.Builder().baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ThreadCallAdapterFactory)
                .build().also { retrofit = it }
        }
    }

    private object ThreadCallAdapterFactory : CallAdapter.Factory() {
        private val rx = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.single())

        @Suppress("UNCHECKED_CAST")
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            val adapter = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
            if (annotations.none { it is RenovaceThread && it.observeThread == ThreadStrategy.MAIN }) return adapter
            return object : CallAdapter<Any, Any> {
                override fun responseType(): Type = adapter.responseType()
                override fun adapt(call: Call<Any>): Any =
                    (adapter.adapt(call) as Observable<*>).observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
