package logging

import android.util.Log

object DebugLog {
    // Level 0 is android.util.Log's verbose, 1 debug, and so on.
    @JvmStatic
    fun debug(level: Int, tag: String, format: String, vararg args: Any?) {
        // Log.VERBOSE is 2, so level 3 gives priority 5, a warning.
        Log.println(Log.VERBOSE + level, tag, String.format(format, *args))
    }
}
