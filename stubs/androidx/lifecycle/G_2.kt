// Stand-in for AndroidX's process lifecycle owner (G_2) and its registry.
package androidx.lifecycle

/** Keeps the state that the events lead to. */
class LifecycleRegistry {
    /**
     * This stub starts at RESUMED, unlike AndroidX's LifecycleRegistry, which starts at
     * INITIALIZED.
     */
    @JvmField
    var state = Lifecycle.State.RESUMED

    fun e(event: Lifecycle.Event) {
        state = event.targetState
    }
}

/** a counts started activities, b resumed ones; c and d mark the pause and the stop sent. */
class G_2 {
    @JvmField
    var a = 0

    @JvmField
    var b = 0

    @JvmField
    var c = false

    @JvmField
    var d = false

    @JvmField
    val f = LifecycleRegistry()
}
