// Stand-in for Brigadier's builders (com.mojang.brigadier.builder): the registered tree is made of
// these builders themselves, which the stand-in dispatcher walks.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider

/** A node of a command tree; T is the concrete builder, so chained calls keep their type. */
abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    /** Children by name: a second one under the same name takes the first one's place. */
    val children = LinkedHashMap<String, ArgumentBuilder<S, *>>()

    var command: Command<S>? = null
        private set

    var requirement: (S) -> Boolean = { true }
        private set

    abstract val name: String

    protected abstract fun getThis(): T

    fun then(argument: ArgumentBuilder<S, *>): T {
        // Brigadier keeps the first child instead and merges the second's command and children
        // into it.
        children[argument.name] = argument
        return getThis()
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return getThis()
    }

    fun requires(requirement: (S) -> Boolean): T {
        this.requirement = requirement
        return getThis()
    }
}

/** A node matched by typing its word exactly. */
class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override val name: String get() = literal

    override fun getThis() = this
}

/** A node that reads one typed word as a value of its type, stored under its name. */
class RequiredArgumentBuilder<S, T>(
    override val name: String,
    val type: ArgumentType<T>,
) : ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    var suggestionsProvider: SuggestionProvider<S>? = null
        private set

    override fun getThis() = this

    fun suggests(provider: SuggestionProvider<S>): RequiredArgumentBuilder<S, T> {
        suggestionsProvider = provider
        return this
    }
}
