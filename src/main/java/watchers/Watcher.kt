/*
 * Caches the latest value from a source function each time update is called.
 */
package watchers

class Watcher(private val source: () -> Any?) {
    @JvmField
    var value: Any? = null

    fun update() {
        value = source()
    }
}
