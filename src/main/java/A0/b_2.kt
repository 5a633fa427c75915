// Stand-in for the store's install-referrer client: answers with the referrer it is given.
package A0

import android.os.Bundle
import android.os.RemoteException

class b_2(private val referrer: String?) {
    private var connected = true

    fun b(): ReferrerDetails {
        // After a() this throws RemoteException; only a new b_2 starts connected again.
        if (!connected) throw RemoteException("Not connected")
        return ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    fun a() {
        connected = false
    }
}

class ReferrerDetails(@JvmField val a: Bundle)
