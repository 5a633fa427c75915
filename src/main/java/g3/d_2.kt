package g3

import java.io.Serializable

/** Receives the results and diagnostics of a profile install. */
interface d_2 {
    fun b(resultCode: Int, serializable: Serializable?)

    fun n()
}
