// Stand-in for the transport registrar: builds transport factories for the container's context.
package com.google.firebase.datatransport

import android.content.Context
import container.DependencyContainer

object TransportRegistrar {
    class TransportFactory(@JvmField val context: Context, @JvmField val destination: String)

    /**
     * Firebase initializes a transport runtime here; this only records the context.
     */
    @JvmStatic
    fun a(container: DependencyContainer) = TransportFactory(container.get(Context::class.java), "cct")

    @JvmStatic
    fun b(container: DependencyContainer) = TransportFactory(container.get(Context::class.java), "legacy")

    @JvmStatic
    fun c(container: DependencyContainer) = TransportFactory(container.get(Context::class.java), "default")
}
