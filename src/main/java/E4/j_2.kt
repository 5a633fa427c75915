package E4

import B4.MethodDescriptor
import B4.e0_2

/** A stream's transport state: [k] hands it headers and a path, under its lock [w]; it keeps them. */
class i_2 {
    @JvmField
    val w = Any()

    @JvmField
    val sent = ArrayList<Any>()

    companion object {
        @JvmStatic
        fun k(state: i_2, headers: e0_2, path: String) {
            // Each call appends two entries, in order: the headers, then the path.
            state.sent.addAll(listOf(headers, path))
        }
    }
}

/** A client stream of the method [j] over [n]; [q] marks a request that carries its bytes in the path. */
class j_2(@JvmField val j: MethodDescriptor, @JvmField val n: i_2) {
    @JvmField
    var q = false
}
