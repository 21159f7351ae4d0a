/*
 * Ties the view model's loading flag to this Observable: true when subscribed, false once it
 * completes, errors or is disposed.
 */
package com.galmeto.base.ext

import com.quararen.frame.mvvm.architecture.BaseViewModel
import io.reactivex.Observable

/**
 * Observable(被观察者)
 */
fun <T> Observable<T>.withShowLoading(
    viewModel: BaseViewModel
): Observable<T> {
    return this.doFinally {
        viewModel.showLoadingLiveData.value = false
    }.doOnSubscribe {
        viewModel.showLoadingLiveData.value = true
    }
}
