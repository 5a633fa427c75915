package N0

import android.content.Context
import android.os.Bundle

/** App events logger of the context and an optional app id; keeps the events it records. */
class l_2(context: Context, appId: String?) {
    @JvmField
    val events = ArrayList<Pair<String?, Bundle?>>()

    fun i(parameters: Bundle?, name: String?) {
        // Events stay in call order; a null name or null parameters are kept as given.
        events += name to parameters
    }
}
