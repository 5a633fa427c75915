package container

/** The instances that components are built from, by type. */
class DependencyContainer(private val instances: Map<Class<*>, Any>) {
    /**
     * A type with no instance gives null. An instance of another class throws ClassCastException.
     */
    fun <T> get(type: Class<T>): T = type.cast(instances[type])
}
