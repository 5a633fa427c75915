package tracking

object SessionTracker {
    @JvmField
    @Volatile
    var enabled = false

    // When the current session started, in ms; 0 before the first start.
    @JvmField
    @Volatile
    var startedAt = 0L

    @JvmStatic
    fun start() {
        // Uses wall-clock time, and each call replaces the previous start.
        startedAt = System.currentTimeMillis()
    }
}
