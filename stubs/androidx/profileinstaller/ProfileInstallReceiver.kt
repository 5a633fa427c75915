// Stand-in for AndroidX ProfileInstaller's receiver: reports an install request's outcome.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.misc.TypedHolder
import java.io.IOException

class ProfileInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "androidx.profileinstaller.action.INSTALL_PROFILE") return
        // Unlike AndroidX, no profile is written; only the asset is opened.
        val diagnostics = TypedHolder(this, 8)
        try {
            context.assets.open("dexopt/baseline.prof").close()
            diagnostics.b(1, null)
        } catch (e: IOException) {
            diagnostics.b(6, e)
        }
    }
}
