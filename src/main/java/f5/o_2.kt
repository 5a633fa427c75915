/*
 * A string helper: w checks a prefix, case-sensitively.
 */
package f5

/** String helpers. */
object o_2 {
    @JvmStatic
    fun w(s: String, prefix: String) = s.startsWith(prefix)
}
