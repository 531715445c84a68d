/*
 * Holds one player's outgoing and incoming teleport rules, keeping modes as raw strings and
 * parsing them into TeleportAccessMode only when read.
 */
package com.brideza.teleport

data class PlayerTeleportRule(
    val outgoingMode: String,
    val outgoingPlayers: Set<String>,
    val incomingMode: String,
    val incomingPlayers: Set<String>
) {
    fun outgoingModeValue(): TeleportAccessMode {
        return TeleportAccessMode.fromName(outgoingMode)
    }

    fun incomingModeValue(): TeleportAccessMode {
        return TeleportAccessMode.fromName(incomingMode)
    }

    companion object {
        /**
         * Starts with empty player sets and stores enum names, so the value methods parse them
         * back to the same modes.
         */
        fun create(defaultOutgoing: TeleportAccessMode, defaultIncoming: TeleportAccessMode): PlayerTeleportRule {
            return PlayerTeleportRule(
                outgoingMode = defaultOutgoing.name,
                outgoingPlayers = emptySet(),
                incomingMode = defaultIncoming.name,
                incomingPlayers = emptySet()
            )
        }
    }
}
