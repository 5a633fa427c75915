package listeners

import com.google.android.gms.tasks.OnFailureListener
import sync.RefreshRequest

/** Kind 1 reports the failure to the refresh request. */
class FailureHandler(private val target: Any, @JvmField val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            // Other kinds ignore the failure.
            1 -> (target as RefreshRequest).failure = e
        }
    }
}
