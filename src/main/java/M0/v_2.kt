package M0

import android.content.Context
import sdk.SdkConfig
import sdk.UserSettings

/** Gives the application context. */
object v_2 {
    @JvmStatic
    fun a(): Context = SdkConfig.applicationContext
}

/** Whether app events may be logged: the user's auto-log setting. */
object P_2 {
    /**
     * Read on each call, so a changed setting applies to the next check.
     */
    @JvmStatic
    fun c() = UserSettings.isAutoLogEnabled()
}
