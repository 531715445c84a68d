// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context): the source that runs a
// command and the values its arguments were parsed into.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, private val arguments: Map<String, Any>) {
    /**
     * Brigadier's also takes the class and checks it.
     */
    fun <V> getArgument(name: String): V {
        val value = arguments[name] ?: throw IllegalArgumentException("No argument '$name' on this command")
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
