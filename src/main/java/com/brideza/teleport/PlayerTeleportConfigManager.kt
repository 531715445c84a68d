/*
 * Keeps the teleport settings as one immutable PlayerTeleportConfig in a volatile field, and reads
 * and writes it as pretty-printed JSON in player-teleport.json under the Fabric config directory.
 * Each mutator that changes something builds a new config with copy, swaps the reference and then
 * calls save, so the file tracks every change and readers always get a whole snapshot. Per-player
 * rules sit in a map keyed by UUID string. A player without an entry gets a rule built from the
 * default modes. load should run before any mutator, since the first save otherwise writes over
 * the file with the in-memory defaults.
 */
package com.brideza.teleport

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.brideza.PlayerTeleport
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

object PlayerTeleportConfigManager {
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private val configPath: Path = FabricLoader.getInstance().configDir.resolve("player-teleport.json")

    /**
     * Volatile makes a replacement done on one thread visible to the others, and the private
     * setter means only this object replaces it.
     */
    @Volatile
    var config: PlayerTeleportConfig = PlayerTeleportConfig()
        private set

    fun load() {
        // A missing file is written from the current in-memory config, which at startup is the
        // default one.
        if (!Files.exists(configPath)) {
            save()
            return
        }

        runCatching {
            // Gson gives null for an empty file, and the elvis turns that into defaults. A parse
            // or read error is logged and also resets to defaults, but the file is left as it was.
            Files.newBufferedReader(configPath).use { reader ->
                config = gson.fromJson(reader, PlayerTeleportConfig::class.java) ?: PlayerTeleportConfig()
            }
        }.onFailure { error ->
            PlayerTeleport.logger.error("Failed to read config: {}", configPath, error)
            config = PlayerTeleportConfig()
        }
    }

    fun save() {
        // A failure to create the directory or write the file is only logged, and the in-memory
        // config keeps the new values.
        runCatching {
            Files.createDirectories(configPath.parent)
            Files.newBufferedWriter(configPath).use { writer ->
                gson.toJson(config, writer)
            }
        }.onFailure { error ->
            PlayerTeleport.logger.error("Failed to save config: {}", configPath, error)
        }
    }

    fun touchPlayer(player: class_3222) {
        val uuid = player.method_5845()
        val updatedNames = config.playerNames.toMutableMap()
        val currentName = player.method_5477().string
        // An unchanged name returns early, so repeated calls for the same player don't rewrite the
        // file.
        if (updatedNames[uuid] == currentName) {
            return
        }

        updatedNames[uuid] = currentName
        // A sorted map keeps the JSON keys in a stable order.
        config = config.copy(playerNames = updatedNames.toSortedMap())
        save()
    }

    /**
     * The defaults are rebuilt on each call from the config's default mode values, so changing a
     * default reaches every player who has no stored entry.
     */
    fun getRule(uuid: UUID): PlayerTeleportRule = config.players[uuid.toString()] ?: PlayerTeleportRule.create(
        config.defaultOutgoingModeValue(),
        config.defaultIncomingModeValue(),
    )

    fun setEnabled(value: Boolean) {
        config = config.copy(enabled = value)
        save()
    }

    fun setAllowCrossDimension(value: Boolean) {
        config = config.copy(allowCrossDimension = value)
        save()
    }

    fun setAllowRandom(value: Boolean) {
        config = config.copy(allowRandom = value)
        save()
    }

    fun setRequireTargetApproval(value: Boolean) {
        config = config.copy(requireTargetApproval = value)
        save()
    }

    fun setRequestTimeoutSeconds(value: Int) {
        // Clamped to 5..120, so 3 becomes 5 and 500 becomes 120.
        config = config.copy(requestTimeoutSeconds = value.coerceIn(5, 120))
        save()
    }

    fun setAllowSameTeamBypassRules(value: Boolean) {
        config = config.copy(allowSameTeamBypassRules = value)
        save()
    }

    fun setSameTeamOnly(value: Boolean) {
        config = config.copy(sameTeamOnly = value)
        save()
    }

    fun setPageSize(value: Int) {
        config = config.copy(pageSize = value.coerceIn(4, 20))
        save()
    }

    fun setCooldownSeconds(value: Int) {
        // The lower bound of 0 lets the cooldown be turned off entirely.
        config = config.copy(cooldownSeconds = value.coerceIn(0, 300))
        save()
    }

    fun setDefaultOutgoingMode(mode: TeleportAccessMode) {
        // The mode is stored by its enum constant name.
        config = config.copy(defaultOutgoingMode = mode.name)
        save()
    }

    fun setDefaultIncomingMode(mode: TeleportAccessMode) {
        config = config.copy(defaultIncomingMode = mode.name)
        save()
    }

    fun resetPlayer(uuid: UUID) {
        val key = uuid.toString()
        // A player with no stored entry means there is nothing to remove and nothing to save.
        if (!config.players.containsKey(key)) {
            return
        }

        val updatedPlayers = config.players.toMutableMap()
        updatedPlayers.remove(key)
        config = config.copy(players = updatedPlayers.toSortedMap())
        save()
    }

    fun setOutgoingMode(uuid: UUID, mode: TeleportAccessMode) {
        updateRule(uuid) { rule ->
            rule.copy(outgoingMode = mode.name)
        }
    }

    fun setIncomingMode(uuid: UUID, mode: TeleportAccessMode) {
        updateRule(uuid) { rule ->
            rule.copy(incomingMode = mode.name)
        }
    }

    /**
     * Adding a UUID already in the set leaves the set as it is, but the rule is still stored and
     * saved.
     */
    fun addOutgoingPlayer(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(outgoingPlayers = (rule.outgoingPlayers + target.toString()).toSortedSet())
        }
    }

    fun addIncomingPlayer(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(incomingPlayers = (rule.incomingPlayers + target.toString()).toSortedSet())
        }
    }

    fun removeOutgoingPlayer(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(outgoingPlayers = (rule.outgoingPlayers - target.toString()).toSortedSet())
        }
    }

    fun removeIncomingPlayer(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(incomingPlayers = (rule.incomingPlayers - target.toString()).toSortedSet())
        }
    }

    /**
     * For example, BLACKLIST holding A becomes WHITELIST holding only B after allowing B, while
     * WHITELIST holding A becomes WHITELIST holding A and B.
     */
    fun allowIncomingFrom(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(
                incomingMode = "WHITELIST",
                // Entries kept under the blacklist are denied players; a whitelist that took them
                // over would let them in, so the list starts afresh.
                incomingPlayers = ((if (rule.incomingModeValue() == TeleportAccessMode.BLACKLIST) emptySet() else rule.incomingPlayers) + target.toString()).toSortedSet(),
            )
        }
    }

    /**
     * Adds to incomingPlayers just like the allow case; only the mode differs, so the same list
     * serves as whitelist or blacklist. A list kept under the other of the two modes starts
     * afresh, since its entries meant the opposite.
     */
    fun denyIncomingFrom(uuid: UUID, target: UUID) {
        updateRule(uuid) { rule ->
            rule.copy(
                incomingMode = "BLACKLIST",
                incomingPlayers = ((if (rule.incomingModeValue() == TeleportAccessMode.WHITELIST) emptySet() else rule.incomingPlayers) + target.toString()).toSortedSet(),
            )
        }
    }

    /**
     * Falls back to the raw UUID string when touchPlayer never recorded a name for it.
     */
    fun resolveName(uuid: String): String = config.playerNames[uuid] ?: uuid

    // Applies the updater to the player's current (or default) rule and persists the result
    private fun updateRule(uuid: UUID, updater: (PlayerTeleportRule) -> PlayerTeleportRule) {
        val key = uuid.toString()
        val updatedPlayers = config.players.toMutableMap()
        val currentRule = getRule(uuid)
        // The result is stored even when the updater returns the rule unchanged. From then on the
        // player has an explicit rule and no longer follows later changes to the default modes.
        updatedPlayers[key] = updater(currentRule)
        config = config.copy(players = updatedPlayers.toSortedMap())
        save()
    }
}
