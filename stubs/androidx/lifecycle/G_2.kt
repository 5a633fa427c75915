// Stand-in for AndroidX's process lifecycle owner (G_2), its events (m_2) and its registry.
package androidx.lifecycle

enum class m_2(@JvmField val state: String) { ON_PAUSE("STARTED"), ON_STOP("CREATED") }

/** Keeps the state that the events lead to. */
class LifecycleRegistry {
    @JvmField
    var state = "RESUMED"

    fun e(event: m_2) {
        state = event.state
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
