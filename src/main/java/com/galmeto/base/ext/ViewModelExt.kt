/*
 * Returns the view model's Application, through getApplication(), as a Context.
 */
package com.galmeto.base.ext

import android.content.Context
import com.quararen.frame.mvvm.architecture.BaseViewModel

fun BaseViewModel.appContext(): Context = getApplication()
