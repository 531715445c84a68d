// Stand-in for the Minecraft server (the host), under the intermediary names the mod uses: online
// players (class_3222), teams (class_268) and the gamemaster permission (class_12099). Worlds, the
// server and its player list, which the mod never names, have plain names. Nothing here simulates
// the game; it holds what the mod reads and tells the example host what players see.
package net.minecraft

import java.util.UUID

/** The running server; [onChat] and [onMove] show the host what a player is told and where a player moved. */
class MinecraftServer(
    val onChat: (class_3222, class_2561) -> Unit,
    val onMove: (class_3222) -> Unit,
) {
    private val worlds = mutableMapOf<String, ServerWorld>()
    private val playerManager = PlayerManager()

    fun world(dimension: String): ServerWorld = worlds.getOrPut(dimension) { ServerWorld(this, dimension) }

    fun method_3760(): PlayerManager = playerManager
}

class PlayerManager {
    val players = mutableListOf<class_3222>()

    /** The online players. */
    fun method_14571(): List<class_3222> = players
}

class ServerWorld(private val server: MinecraftServer, private val dimension: String) {
    fun method_8503(): MinecraftServer = server

    /** The dimension key, such as `minecraft:overworld`. */
    fun method_27983(): String = dimension
}

data class class_268(val name: String)

class class_12099 private constructor() {
    companion object {
        /** The gamemaster permission. */
        val field_63211 = class_12099()
    }
}

class PermissionSet(private val granted: Set<class_12099>) {
    fun hasPermission(permission: class_12099): Boolean = permission in granted
}

class class_3222(
    private val name: String,
    private var world: ServerWorld,
    private var x: Double,
    private var y: Double,
    private var z: Double,
    private var yaw: Float,
    private var pitch: Float,
    private val team: class_268?,
    val permissions: Set<class_12099>,
) {
    // A name always maps to the same id, as on a server without sign-in.
    private val uuid = UUID.nameUUIDFromBytes(name.toByteArray())

    fun method_5667(): UUID = uuid

    fun method_5845(): String = uuid.toString()

    fun method_5477(): class_2561 = class_2561.method_43470(name)

    fun method_51469(): ServerWorld = world

    fun method_23317(): Double = x

    fun method_23318(): Double = y

    fun method_23321(): Double = z

    fun method_36454(): Float = yaw

    fun method_36455(): Float = pitch

    fun method_5781(): class_268? = team

    /** Sends a chat message to this player. */
    fun method_64398(message: class_2561) = world.method_8503().onChat(this, message)

    /** Moves this player into [world] at the given position and facing; it always succeeds here. */
    fun method_48105(
        world: ServerWorld, x: Double, y: Double, z: Double, flags: Set<Any>, yaw: Float, pitch: Float, resetCamera: Boolean,
    ): Boolean {
        // flags and resetCamera are ignored, so all coordinates are absolute; Minecraft treats
        // flagged ones as relative.
        this.world = world
        this.x = x
        this.y = y
        this.z = z
        this.yaw = yaw
        this.pitch = pitch
        world.method_8503().onMove(this)
        return true
    }
}
