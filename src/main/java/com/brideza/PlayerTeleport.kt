/*
 * Entry point for the mod, run through Fabric's ModInitializer: onInitialize loads the teleport
 * configuration before registering the player and admin command trees, then logs one line when
 * done.
 */
package com.brideza

import com.brideza.teleport.PlayerTeleportAdminCommand
import com.brideza.teleport.PlayerTeleportCommand
import com.brideza.teleport.PlayerTeleportConfigManager
import net.fabricmc.api.ModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object PlayerTeleport : ModInitializer {
    const val MOD_ID = "player-teleport"

    val logger: Logger = LoggerFactory.getLogger(MOD_ID)

    override fun onInitialize() {
        PlayerTeleportConfigManager.load()
        PlayerTeleportCommand.register()
        PlayerTeleportAdminCommand.register()
        logger.info("PlayerTeleport loaded in server-first mode")
    }
}
