package listen

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import helpers.QueueRecord

class QueryTask(@JvmField val settings: Any?)

/** Kind 1 hands the completed task to the record as its outcome. */
class CompletionHandler(@JvmField val kind: Int, private val target: Any, query: QueryTask) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // The task is stored whether it succeeded or failed; other kinds leave the record
            // untouched.
            1 -> (target as QueueRecord).outcome = task
        }
    }
}
