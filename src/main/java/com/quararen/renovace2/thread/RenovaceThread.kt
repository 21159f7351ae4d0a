package com.quararen.renovace2.thread

/** The thread a service call's result is delivered on. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RenovaceThread(val observeThread: ThreadStrategy)
