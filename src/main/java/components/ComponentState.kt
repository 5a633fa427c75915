package components

class JobStatus {
    @JvmField
    var cancelled = false

    @JvmField
    var completed = false
}

class Job {
    @JvmField
    val status = JobStatus()

    /**
     * Leaves cancelled as it is, so a job can be both cancelled and completed.
     */
    fun complete() {
        status.completed = true
    }
}

/** A worker with its settings and queue; [flag] is set once it has run, [scheduled] is its next run. */
class ComponentState(@JvmField val worker: Any, @JvmField val extra: Any?, @JvmField val queue: Any) {
    @JvmField
    var flag = false

    @JvmField
    var scheduled: Any? = null
}
