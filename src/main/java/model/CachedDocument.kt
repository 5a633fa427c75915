package model

/** A cached document: found with [data], known missing, or neither. */
class CachedDocument(@JvmField val data: Map<String, Any?>?, private val missing: Boolean) {
    fun isFound(): Boolean = data != null

    /**
     * Data wins: when data is present, the missing flag is ignored.
     */
    fun isMissing(): Boolean = data == null && missing
}
