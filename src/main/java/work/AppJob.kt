/*
 * A Runnable that answers through the reply: kind 14 clears the named app's store, and every kind
 * replies with null or with the error list.
 */
package work

import com.google.firebase.firestore.DataStore
import messages.AppCallReply
import messages.AppDescriptor

/** Kind 14 clears the app's store. */
class AppJob(@JvmField val kind: Int, private val app: AppDescriptor?, private val reply: AppCallReply) : Runnable {
    override fun run() = reply.complete {
        when (kind) {
            14 -> DataStore.of(app!!.appName).clear()
        }
        null
    }
}
