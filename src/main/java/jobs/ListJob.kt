/*
 * Runnables that do one call on the named app's DataStore and complete the reply with its result.
 * Kind picks the call: 19 writes a list of values, and 5 either reads the entry named by the text
 * or sets the index mode. Each runs its work inside reply.complete.
 */
package jobs

import com.google.firebase.firestore.DataStore
import messages.AppDescriptor
import messages.ChannelOptions
import messages.ListCallReply
import messages.ModeCallReply
import messages.StringCallReply

/** Kind 19 applies the list of writes to the app's store. */
class ListJob(
    private val app: AppDescriptor?,
    private val values: List<*>?,
    private val reply: ListCallReply,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * Any kind other than 19 completes the reply with null.
     */
    override fun run() = reply.complete {
        when (kind) {
            // For kind 19, both app and values must be set, or the !! throws.
            19 -> DataStore.of(app!!.appName).write(values!!)
            else -> null
        }
    }
}

/** Kind 5 reads the entry that the text names. */
class StringJob(
    private val app: AppDescriptor?,
    private val text: String?,
    private val reply: StringCallReply,
    private val options: ChannelOptions?,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * Any kind other than 5 completes the reply with null.
     */
    override fun run() = reply.complete {
        when (kind) {
            // For kind 5, both app and text must be set, or the !! throws.
            5 -> DataStore.of(app!!.appName).read(text!!)
            else -> null
        }
    }
}

/** Kind 5 sets the store's index mode. */
class ModeJob(
    private val app: AppDescriptor?,
    private val mode: Int,
    @JvmField val kind: Int,
    private val reply: ModeCallReply,
) : Runnable {
    override fun run() = reply.complete {
        when (kind) {
            5 -> DataStore.of(app!!.appName).indexMode = mode
        }
        // Setting the mode gives no value, so every kind replies with null.
        null
    }
}
