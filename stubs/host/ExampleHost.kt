// Example host: a short stand-in for the Minecraft dedicated server that runs the mod, in the folder
// its first argument names. It loads the mod through fabric.mod.json, fires the command
// registration, and reads player lines from standard input:
//   join <name> <dimension> <x> <y> <z> [yaw=<deg>] [pitch=<deg>] [team=<team>] [admin]
//   <name>: <command>      runs the command as that player, as typed in chat (slash optional)
//   <name>? <partial>      lists the suggestions for a partially typed command
// Everything a player is told is printed as `[name] text`, each clickable part followed by the
// command it runs in parentheses.
package host

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.MinecraftServer
import net.minecraft.class_12099
import net.minecraft.class_2168
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_268
import net.minecraft.class_3222
import net.minecraft.class_5250
import java.nio.file.Path

class ExampleHost(private val print: (String) -> Unit = ::println) {
    private val server = MinecraftServer(
        onChat = { player, message -> print("[${nameOf(player)}] ${render(message)}") },
        onMove = { player ->
            print(
                "[${nameOf(player)}] now in ${player.method_51469().method_27983()} at " +
                    "${player.method_23317()} ${player.method_23318()} ${player.method_23321()}, " +
                    "yaw ${player.method_36454()}, pitch ${player.method_36455()}"
            )
        },
    )
    private val dispatcher = CommandDispatcher<class_2168>()

    /** Starts the mod's `main` entrypoints, then lets every registered callback add its commands. */
    fun start() {
        val descriptor = javaClass.getResourceAsStream("/fabric.mod.json")!!.reader().use { JsonParser.parseReader(it) }
        // Only main entrypoints run; Fabric on a dedicated server also runs server ones.
        descriptor.asJsonObject["entrypoints"].asJsonObject["main"].asJsonArray.forEach { entrypoint ->
            // The Kotlin language adapter hands out the object's INSTANCE.
            val type = Class.forName(entrypoint.asJsonObject["value"].asString)
            (type.getField("INSTANCE").get(null) as ModInitializer).onInitialize()
        }
        // Passes null for the registry access and environment, which Fabric supplies on a real
        // server.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null)
    }

    fun handle(line: String) {
        if (line.startsWith("join ")) {
            join(line.split(' ').filter { it.isNotEmpty() }.drop(1))
            return
        }
        val typed = Regex("""(\w+)([:?]) ?/?(.*)""").matchEntire(line) ?: return print("unreadable line: $line")
        val (name, kind, command) = typed.destructured
        val player = server.method_3760().method_14571().firstOrNull { nameOf(it) == name }
            ?: return print("no player named $name is online")
        val source = class_2168(server, player)
        try {
            if (kind == ":") {
                dispatcher.execute(command, source)
            } else {
                print("[$name] suggestions: ${dispatcher.getCompletionSuggestions(command, source).list.joinToString(", ")}")
            }
        } catch (error: CommandSyntaxException) {
            print("[$name] error: ${error.message}")
        }
    }

    private fun join(words: List<String>) {
        val options = words.drop(5).associate { it.substringBefore('=') to it.substringAfter('=') }
        val player = class_3222(
            name = words[0],
            world = server.world(words[1]),
            x = words[2].toDouble(),
            y = words[3].toDouble(),
            z = words[4].toDouble(),
            yaw = options["yaw"]?.toFloat() ?: 0f,
            pitch = options["pitch"]?.toFloat() ?: 0f,
            team = options["team"]?.let(::class_268),
            permissions = if ("admin" in options) setOf(class_12099.field_63211) else emptySet(),
        )
        server.method_3760().players += player
        print("[${words[0]}] joined ${words[1]}")
    }

    private fun nameOf(player: class_3222) = player.method_5477().string

    private fun render(text: class_2561): String {
        val part = text as class_5250
        val command = (part.style.clickEvent as? class_2558.class_10609)?.let { "(${it.command})" }.orEmpty()
        return part.literal + command + part.siblings.joinToString("") { render(it) }
    }
}

/** Runs the server in the folder [args] names first (the working folder when none). */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { FabricLoader.getInstance().gameDir = Path.of(it).toAbsolutePath() }
    val host = ExampleHost()
    host.start()
    generateSequence(::readLine).forEach(host::handle)
}
