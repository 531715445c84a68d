// Stand-in for Minecraft's command glue (the host), under the intermediary names the mod uses:
// class_2168 the command source, class_2170 the literal/argument helpers, class_2186 the player
// argument and class_2300 the player name it reads.
package net.minecraft

import com.mojang.brigadier.LiteralMessage
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

/** Who runs a command: a player, or (for the server itself) nobody. */
class class_2168(val server: MinecraftServer, private val player: class_3222?) {
    fun method_9207(): class_3222 =
        player ?: throw CommandSyntaxException(LiteralMessage("A player is required to run this command here"))

    /** Sends feedback to the source; a player sees it as chat. */
    fun method_9226(feedback: () -> class_2561, broadcastToOps: Boolean) {
        // broadcastToOps is ignored and the server itself gets nothing; Minecraft would also send
        // the feedback to operators.
        player?.method_64398(feedback())
    }

    fun method_75037(): PermissionSet = PermissionSet(player?.permissions.orEmpty())
}

object class_2170 {
    fun method_9247(literal: String) = LiteralArgumentBuilder<class_2168>(literal)

    fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)
}

/** One online player, typed by name. */
class class_2186 private constructor() : ArgumentType<class_2300> {
    override fun parse(word: String) = class_2300(word)

    companion object {
        fun method_9305() = class_2186()

        fun method_9315(context: CommandContext<class_2168>, name: String): class_3222 =
            context.getArgument<class_2300>(name).findPlayer(context.source)
    }
}

/** A typed player name, resolved among the online players when the command runs. */
class class_2300(private val name: String) {
    fun findPlayer(source: class_2168): class_3222 =
        source.server.method_3760().method_14571().firstOrNull { it.method_5477().string.equals(name, ignoreCase = true) }
            ?: throw CommandSyntaxException(LiteralMessage("No player was found"))
}
