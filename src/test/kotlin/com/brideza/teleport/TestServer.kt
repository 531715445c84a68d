package com.brideza.teleport

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import host.ExampleHost
import java.nio.file.Files
import java.nio.file.Path

/** The mod's settings file, under the test server's working folder. */
val configFile: Path = Path.of("config", "player-teleport.json")

/**
 * Read fresh from disk on each call, so it shows what the mod last saved.
 */
fun savedConfig(): JsonObject = JsonParser.parseString(Files.readString(configFile)).asJsonObject

/** The id the mod stored for [name] in the file's playerNames. */
fun savedUuid(name: String): String = savedConfig()["playerNames"].asJsonObject.entrySet().first { it.value.asString == name }.key

/** The rule the mod stored for [name] in the file. */
fun savedRule(name: String): JsonObject = savedConfig()["players"].asJsonObject[savedUuid(name)].asJsonObject

/**
 * Starts the example host on [config], written to the mod's file first (no file when null), so
 * each test begins from a known config; the host loads the mod through fabric.mod.json.
 */
class TestServer(config: String? = """{"cooldownSeconds": 0}""") {
    private val output = mutableListOf<String>()
    private val host = ExampleHost { output += it }

    init {
        Files.createDirectories(configFile.parent)
        // Deleting first lets a null config mean no file, so the mod writes its defaults.
        Files.deleteIfExists(configFile)
        config?.let { Files.writeString(configFile, it) }
        host.start()
    }

    /** Hands the lines to the host as typed and returns what they printed. */
    fun send(vararg lines: String): List<String> {
        // Cleared per call, so the result holds only what these lines printed.
        output.clear()
        lines.forEach(host::handle)
        return output.toList()
    }
}
