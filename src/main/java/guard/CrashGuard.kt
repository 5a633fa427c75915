package guard

import instrument.InstrumentReport
import java.util.concurrent.ConcurrentHashMap

/** Disables a class or object once it has thrown, and keeps the throwable as a crash-shield report. */
object CrashGuard {
    @JvmField
    @Volatile
    var enabled = false
    private val disabled = ConcurrentHashMap.newKeySet<Any>()

    @JvmStatic
    fun isDisabled(o: Any): Boolean = o in disabled

    @JvmStatic
    fun handleThrowable(th: Throwable, o: Any) {
        if (!enabled) return
        disabled.add(o)
        InstrumentReport.create(InstrumentReport.CRASH_SHIELD, th.toString(), th.stackTrace).save()
    }
}
