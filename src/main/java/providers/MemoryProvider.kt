/*
 * Two provider classes that each only hold the given store settings.
 */
package providers

import core.StoreSettings

class MemoryProvider(@JvmField val settings: StoreSettings)

class PersistentProvider(@JvmField val settings: StoreSettings)
