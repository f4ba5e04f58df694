/*
 * Holds listeners and calls them in order; dispatch walks a copy, so adding or removing a listener
 * during a dispatch affects only the next one.
 */
package rs.core.event

interface EventListener<T> {
    fun onEvent(value: T)
}

class DeltaEvent(val delta: Any?)

class Signal<T> {
    private val listeners = mutableListOf<(T) -> Unit>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatch(value: T) = listeners.toList().forEach { it(value) }
}
