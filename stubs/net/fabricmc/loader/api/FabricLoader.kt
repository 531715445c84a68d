// Stand-in for Fabric loader's FabricLoader (net.fabricmc.loader.api): only the config folder.
package net.fabricmc.loader.api

import java.nio.file.Path

class FabricLoader private constructor() {
    /** The folder the server runs in; the host may set it before it loads the mods. */
    var gameDir: Path = Path.of("").toAbsolutePath()

    /** The server's config folder: `config` under [gameDir]. */
    val configDir: Path
        get() = gameDir.resolve("config")

    companion object {
        private val instance = FabricLoader()

        fun getInstance(): FabricLoader = instance
    }
}
