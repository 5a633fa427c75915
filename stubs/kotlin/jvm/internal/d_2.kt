// Stand-in for Kotlin's class reference of the Java class [a].
package kotlin.jvm.internal

class d_2(@JvmField val a: Class<*>)
