/*
 * Counts how many times tick has been called.
 */
package scheduling

class Ticker {
    @JvmField
    var ticks = 0

    fun tick() {
        ticks++
    }
}
