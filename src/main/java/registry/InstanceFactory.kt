/*
 * Contract for building a component from a dependency container; the result may be null.
 */
package registry

import container.DependencyContainer

interface InstanceFactory {
    fun createComponent(container: DependencyContainer): Any?
}
