/*
 * Kind 12 swaps the operands so that larger timestamps sort first; any other kind treats
 * everything as equal.
 */
package sorting

import errors.ErrorReport

/** Kind 12 orders error reports newest first. */
class KindComparator(@JvmField val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        12 -> (b as ErrorReport).timestamp!!.compareTo((a as ErrorReport).timestamp!!)
        else -> 0
    }
}
