// Stand-in for the Flutter core plugin: the thread pool that plugin work runs on.
package io.flutter.plugins.firebase.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FlutterFirebasePlugin {
    @JvmField
    val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool()
}
