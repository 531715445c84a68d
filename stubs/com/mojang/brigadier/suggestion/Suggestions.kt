// Stand-in for Brigadier's suggestions (com.mojang.brigadier.suggestion): what may be typed in
// place of the word that is being typed.
package com.mojang.brigadier.suggestion

import com.mojang.brigadier.context.CommandContext
import java.util.concurrent.CompletableFuture

class Suggestions(val list: List<String>)

/** Collects suggestions for the word typed so far, keeping only those that start with it. */
class SuggestionsBuilder(private val remaining: String) {
    private val suggestions = mutableListOf<String>()

    fun suggest(text: String): SuggestionsBuilder {
        // Brigadier's suggest skips only text equal to the typed word.
        if (text.startsWith(remaining, ignoreCase = true)) {
            suggestions += text
        }
        return this
    }

    fun build() = Suggestions(suggestions.toList())

    fun buildFuture(): CompletableFuture<Suggestions> = CompletableFuture.completedFuture(build())
}

fun interface SuggestionProvider<S> {
    fun getSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions>
}
