// Stand-in for Fabric API's Event (net.fabricmc.fabric.api.event): keeps the callbacks registered
// on it; its invoker calls them all, in the order they were registered.
package net.fabricmc.fabric.api.event

class Event<T>(private val combine: (List<T>) -> T) {
    private val callbacks = mutableListOf<T>()

    fun register(callback: T) {
        callbacks += callback
    }

    fun invoker(): T = combine(callbacks)
}
