// Stand-in for Brigadier's argument types (com.mojang.brigadier.arguments): each reads one typed
// word, and a value it can't take is a CommandSyntaxException.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.LiteralMessage
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

interface ArgumentType<T> {
    fun parse(word: String): T
}

class BoolArgumentType private constructor() : ArgumentType<Boolean> {
    override fun parse(word: String): Boolean = word.toBooleanStrictOrNull()
        ?: throw CommandSyntaxException(LiteralMessage("Invalid boolean, expected true or false: '$word'"))

    companion object {
        fun bool() = BoolArgumentType()

        fun getBool(context: CommandContext<*>, name: String): Boolean = context.getArgument(name)
    }
}

class IntegerArgumentType private constructor(private val minimum: Int, private val maximum: Int) : ArgumentType<Int> {
    override fun parse(word: String): Int {
        val value = word.toIntOrNull() ?: throw CommandSyntaxException(LiteralMessage("Invalid integer: '$word'"))
        if (value < minimum) {
            throw CommandSyntaxException(LiteralMessage("Integer must not be less than $minimum, found $value"))
        }
        if (value > maximum) {
            throw CommandSyntaxException(LiteralMessage("Integer must not be more than $maximum, found $value"))
        }
        return value
    }

    companion object {
        fun integer(min: Int = Int.MIN_VALUE, max: Int = Int.MAX_VALUE) = IntegerArgumentType(min, max)

        fun getInteger(context: CommandContext<*>, name: String): Int = context.getArgument(name)
    }
}

class StringArgumentType private constructor() : ArgumentType<String> {
    /**
     * Takes any run of non-space characters, unlike Brigadier, whose word() reads only letters,
     * digits and _ - . + characters.
     */
    override fun parse(word: String): String = word

    companion object {
        /** One word: the dispatcher already splits the input at spaces. */
        fun word() = StringArgumentType()

        fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name)
    }
}
