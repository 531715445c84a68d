/*
 * Lists four access modes and parses stored names case-insensitively, falling back to ALL.
 */
package com.brideza.teleport

enum class TeleportAccessMode {
    ALL,
    NONE,
    WHITELIST,
    BLACKLIST;

    companion object {
        fun fromName(value: String): TeleportAccessMode {
            return entries.firstOrNull { mode -> mode.name.equals(value, ignoreCase = true) } ?: ALL
        }
    }
}
