// Stand-in for the installations registrar: builds the installations component for the container's context.
package com.google.firebase.installations

import android.content.Context
import container.DependencyContainer

object FirebaseInstallationsRegistrar {
    class Installations(@JvmField val context: Context)

    @JvmStatic
    fun a(container: DependencyContainer) = Installations(container.get(Context::class.java))
}
