package crash

import instrument.InstrumentReport

/** Stores an uncaught crash as a crash-shield report, then hands it to the previous handler. */
class ExceptionHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Saved before the handoff, because the previous handler may end the process.
        InstrumentReport.create(InstrumentReport.CRASH_SHIELD, e.toString(), e.stackTrace).save()
        previous?.uncaughtException(thread, e)
    }

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        var instance: ExceptionHandler? = null
    }
}
