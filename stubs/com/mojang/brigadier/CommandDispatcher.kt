// Stand-in for Brigadier (com.mojang.brigadier), which no reachable registry serves: a small
// command parser written from the mod's calls. Only what the mod and the example host call is here.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

/** What a node runs when the typed command ends on it; the result is the success count. */
fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

/** Text that an error or a suggestion carries. */
interface Message {
    val string: String
}

class LiteralMessage(override val string: String) : Message

/**
 * Holds the registered command trees and parses typed input against them, one space-separated
 * word a node. A node whose requirement fails is invisible to that source.
 */
class CommandDispatcher<S> {
    // The root has no word of its own; each registered command is one of its children.
    private val root = LiteralArgumentBuilder<S>("")

    fun register(command: LiteralArgumentBuilder<S>): LiteralArgumentBuilder<S> {
        root.then(command)
        return command
    }

    /** Parses [input] as [source] sees the tree and runs the command of the node it ends on. */
    fun execute(input: String, source: S): Int {
        val (node, context) = walk(input.split(' ').filter { it.isNotEmpty() }, source)
        val command = node.command ?: throw CommandSyntaxException(LiteralMessage("Incomplete command: $input"))
        return command.run(context)
    }

    /** Lists what may stand in place of the last word of [input], which may still be empty. */
    fun getCompletionSuggestions(input: String, source: S): Suggestions {
        val words = input.trimStart().split(' ')
        val (node, context) = walk(words.dropLast(1).filter { it.isNotEmpty() }, source)
        val typed = words.last()
        val suggestions = node.children.values.filter { it.requirement(source) }.flatMap { child ->
            when (child) {
                is LiteralArgumentBuilder -> SuggestionsBuilder(typed).suggest(child.literal).build().list
                is RequiredArgumentBuilder<S, *> ->
                    child.suggestionsProvider?.getSuggestions(context, SuggestionsBuilder(typed))?.join()?.list.orEmpty()
                else -> emptyList()
            }
        }
        return Suggestions(suggestions.sorted())
    }

    private fun walk(words: List<String>, source: S): Pair<ArgumentBuilder<S, *>, CommandContext<S>> {
        val arguments = mutableMapOf<String, Any>()
        var node: ArgumentBuilder<S, *> = root
        for (word in words) {
            // Only the first argument child ever reads a word; Brigadier tries each and keeps the
            // best parse.
            val children = node.children.values.filter { it.requirement(source) }
            // A literal that matches the word wins; otherwise the argument at this level reads it.
            node = children.firstOrNull { it is LiteralArgumentBuilder && it.literal == word }
                ?: children.filterIsInstance<RequiredArgumentBuilder<S, *>>().firstOrNull()
                    ?.also { argument -> arguments[argument.name] = argument.type.parse(word) as Any }
                ?: throw CommandSyntaxException(LiteralMessage("Unknown command at '$word'"))
        }
        return node to CommandContext(source, arguments)
    }
}
