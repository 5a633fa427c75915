package helpers

import android.app.Activity
import android.view.View
import auth.User
import com.google.android.gms.tasks.Task
import local.MutationBatch
import local.SqlitePersistence
import org.json.JSONObject

/**
 * A function to run with its source and queue, and its outcome once run. A user's mutation queue is
 * the record of the persistence (source), the user (function) and their index manager (queue).
 */
class QueueRecord(@JvmField val source: Any, @JvmField val function: Any, @JvmField val queue: Any) {
    @JvmField
    var outcome: Task<*>? = null

    /**
     * ORDER BY batch_id makes overlays apply mutations in batch order. Each row's text must parse
     * as a JSON object.
     */
    fun allBatches(): List<MutationBatch> = (source as SqlitePersistence)
        .query("SELECT mutations FROM mutations WHERE uid = ? ORDER BY batch_id", (function as User).uid)
        .rows { MutationBatch(JSONObject(it.getString(0))) }
}

object ViewLookup {
    @JvmStatic
    fun rootViewOf(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
