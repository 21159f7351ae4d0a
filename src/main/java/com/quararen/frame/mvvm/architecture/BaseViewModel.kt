package com.quararen.frame.mvvm.architecture

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Bundle

/**
 * Holds one instance of each repository it is asked for, and the loading and toast states the
 * screen observes.
 */
open class BaseViewModel @JvmOverloads constructor(application: Application, data: Bundle? = null) :
    AndroidViewModel(application) {

    val showLoadingLiveData = MutableLiveData<Boolean>()
    val showToastLiveData = MutableLiveData<String>()
    private val repos = HashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <R : BaseReposity<*>> getRepo(cls: Class<R>): R = repos.getOrPut(cls) { cls.newInstance() } as R
}
