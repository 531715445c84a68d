// Stand-in for Fabric loader's ModInitializer (net.fabricmc.api): what a `main` entrypoint of
// fabric.mod.json is; the host calls onInitialize once the mod is loaded.
package net.fabricmc.api

interface ModInitializer {
    fun onInitialize()
}
