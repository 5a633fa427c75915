// Stand-in for the app's data store: named entries and an index mode, in memory per app name.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

class DataStore {
    private val entries = ConcurrentHashMap<String, Any>()

    @Volatile
    var indexMode = 0

    // Each write is [name, value]; a null value deletes the entry.
    fun write(writes: List<*>) {
        for (write in writes) {
            val (name, value) = write as List<*>
            if (value == null) entries.remove(name) else entries[name as String] = value
        }
    }

    fun read(name: String): Any = entries[name] ?: throw NoSuchElementException("No entry named $name")

    fun clear() = entries.clear()

    companion object {
        private val stores = ConcurrentHashMap<String, DataStore>()

        @JvmStatic
        fun of(appName: String): DataStore = stores.getOrPut(appName) { DataStore() }
    }
}
