/*
 * Holds teleport settings with defaults; the default access modes are stored as strings and turned
 * into TeleportAccessMode values by the two helpers below.
 */
package com.brideza.teleport

data class PlayerTeleportConfig(
    val enabled: Boolean = true,
    val allowCrossDimension: Boolean = true,
    val allowRandom: Boolean = true,
    val requireTargetApproval: Boolean = false,
    val requestTimeoutSeconds: Int = 20,
    val allowSameTeamBypassRules: Boolean = false,
    val sameTeamOnly: Boolean = false,
    val pageSize: Int = 8,
    val cooldownSeconds: Int = 3,
    val defaultOutgoingMode: String = "ALL",
    val defaultIncomingMode: String = "ALL",
    val playerNames: Map<String, String> = emptyMap(),
    val players: Map<String, PlayerTeleportRule> = emptyMap(),
) {
    /**
     * Parses on every call rather than caching, so any string is passed to fromName as stored.
     */
    fun defaultOutgoingModeValue(): TeleportAccessMode = TeleportAccessMode.fromName(defaultOutgoingMode)

    fun defaultIncomingModeValue(): TeleportAccessMode = TeleportAccessMode.fromName(defaultIncomingMode)
}
