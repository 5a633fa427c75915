package h3

/** A field index. */
class a_2

/** An index offset; [d] is none. */
class b_2 {
    companion object {
        @JvmField
        val d = b_2()
    }
}

/** A resource path such as "rooms/r1/messages"; its collection id is the last segment. */
data class m_2(val a: String)

/** A document with the key [a]. */
class Document(@JvmField val a: String)
