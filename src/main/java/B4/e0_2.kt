package B4

/** Headers of a request. */
class e0_2

/** A remote method by its full name [d]. */
class MethodDescriptor(@JvmField val d: String)
