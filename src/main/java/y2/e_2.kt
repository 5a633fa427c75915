/*
 * Encodes bytes as standard Base64 text through a shared instance.
 */
package y2

import java.util.Base64

/** Base64 encoding. */
class e_2 {
    fun c(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    companion object {
        @JvmField
        val c = e_2()
    }
}
