// Stand-in for the executors registrar: three shared scheduled executors, each made once.
package com.google.firebase.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ExecutorsRegistrar {
    class Shared(create: () -> ScheduledExecutorService) {
        private val executor by lazy(create)

        fun get(): ScheduledExecutorService = executor
    }

    @JvmField
    val a = Shared { Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors()) }

    @JvmField
    val b = Shared { Executors.newScheduledThreadPool(4) }

    @JvmField
    val c = Shared { Executors.newSingleThreadScheduledExecutor() }
}
