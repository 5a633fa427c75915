// Stand-in for the data store registrar: gives the data store of the container's app.
package com.google.firebase.firestore

import container.DependencyContainer
import messages.AppDescriptor

object FirestoreRegistrar {
    @JvmStatic
    fun a(container: DependencyContainer) = DataStore.of(container.get(AppDescriptor::class.java).appName)
}
