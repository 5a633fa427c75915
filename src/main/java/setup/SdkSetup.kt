/*
 * Records in a volatile flag that initialize has been called.
 */
package setup

object SdkSetup {
    @JvmField
    @Volatile
    var initialized = false

    @JvmStatic
    fun initialize() {
        initialized = true
    }
}
