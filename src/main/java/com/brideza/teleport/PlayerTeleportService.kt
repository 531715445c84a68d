/*
 * Decides whether one online player may teleport to another and carries out the teleport, either
 * directly or through a request the target must accept. Every path goes through checkTeleport,
 * which reads the global config from PlayerTeleportConfigManager and each player's per-player
 * rules. The object keeps two in-memory maps: the time of each player's last successful teleport,
 * and pending requests grouped by target. teleport either moves the player at once or calls
 * createRequest, and acceptRequest or rejectRequest later consume that request.
 */
package com.brideza.teleport

import net.minecraft.class_2561
import net.minecraft.class_268
import net.minecraft.class_3222

object PlayerTeleportService {
    /**
     * Maps the method_5845 string of a player to the millisecond time of their last successful
     * teleport; only remainingCooldown reads it.
     */
    private val cooldowns = mutableMapOf<String, Long>()
    /**
     * Outer key is the target's method_5845 string and inner key is the source's, so each
     * source-target pair holds at most one request and a newer request replaces the older one.
     */
    private val pendingRequests = mutableMapOf<String, MutableMap<String, PendingRequest>>()

    /**
     * Lists every other online player, sorted by lowercased name, each paired with a check that
     * ignores cooldown, so the list reflects rules only. A null or blank keyword keeps everyone; "
     * Ab " becomes "ab" and matches a player named "Abby".
     */
    fun getEntries(viewer: class_3222, keyword: String? = null): List<TeleportEntry> {
        PlayerTeleportConfigManager.touchPlayer(viewer)
        val normalizedKeyword = keyword?.trim()?.lowercase().orEmpty()

        return viewer.method_51469().method_8503().method_3760().method_14571()
            .asSequence()
            .filter { it.method_5667() != viewer.method_5667() }
            .filter { normalizedKeyword.isBlank() || it.method_5477().string.lowercase().contains(normalizedKeyword) }
            .sortedBy { it.method_5477().string.lowercase() }
            .map { target ->
                PlayerTeleportConfigManager.touchPlayer(target)
                TeleportEntry(target, checkTeleport(viewer, target, ignoreCooldown = true))
            }
            .toList()
    }

    /**
     * Returns null when random teleport is disabled or no player passes the check. Cooldown is
     * skipped here, so teleport must still check it.
     */
    fun randomTarget(player: class_3222): class_3222? {
        if (!PlayerTeleportConfigManager.config.allowRandom) {
            return null
        }

        val candidates = getEntries(player).filter { it.check.allowed }.map { it.target }
        return candidates.randomOrNull()
    }

    /**
     * With approval required, this only creates a request and returns REQUESTED without starting
     * the cooldown. Otherwise it moves the player at once and records the cooldown only if the
     * move succeeded.
     */
    fun teleport(player: class_3222, target: class_3222): TeleportResult {
        val check = checkTeleport(player, target, ignoreCooldown = false)
        if (!check.allowed) {
            return TeleportResult(TeleportResultType.FAILED, check.reason)
        }

        val teleported = if (PlayerTeleportConfigManager.config.requireTargetApproval) {
            createRequest(player, target)
            return TeleportResult(
                TeleportResultType.REQUESTED,
                "已向 ${target.method_5477().string} 发送传送请求。"
            )
        } else {
            player.method_48105(
                target.method_51469(), target.method_23317(), target.method_23318(), target.method_23321(),
                emptySet(), target.method_36454(), target.method_36455(), true
            )
        }

        if (!teleported) {
            return TeleportResult(TeleportResultType.FAILED, "传送失败，请稍后重试。")
        }

        cooldowns[player.method_5845()] = System.currentTimeMillis()
        return TeleportResult(TeleportResultType.TELEPORTED)
    }

    /**
     * Removes the request before any other check, so a request is used up even when the teleport
     * then fails. Rules and the source's cooldown are checked again here because they may have
     * changed since the request was sent.
     */
    fun acceptRequest(target: class_3222, source: class_3222): TeleportResult {
        cleanupExpiredRequests()
        val request = pendingRequests[target.method_5845()]?.remove(source.method_5845())
            ?: return TeleportResult(TeleportResultType.FAILED, "没有来自 ${source.method_5477().string} 的待处理请求。")

        if (System.currentTimeMillis() > request.expiresAt) {
            return TeleportResult(TeleportResultType.FAILED, "该请求已过期。")
        }

        val check = checkTeleport(source, target, ignoreCooldown = false)
        if (!check.allowed) {
            return TeleportResult(TeleportResultType.FAILED, check.reason)
        }

        val teleported = source.method_48105(
            target.method_51469(), target.method_23317(), target.method_23318(), target.method_23321(),
            emptySet(), target.method_36454(), target.method_36455(), true
        )
        if (!teleported) {
            return TeleportResult(TeleportResultType.FAILED, "传送失败，请稍后重试。")
        }

        cooldowns[source.method_5845()] = System.currentTimeMillis()
        return TeleportResult(TeleportResultType.TELEPORTED)
    }

    /**
     * Drops the pair's request whether or not it has expired. A request that is absent or expired
     * yields FAILED.
     */
    fun rejectRequest(target: class_3222, source: class_3222): TeleportResult {
        cleanupExpiredRequests()
        val removed = pendingRequests[target.method_5845()]?.remove(source.method_5845())
            ?: return TeleportResult(TeleportResultType.FAILED, "没有来自 ${source.method_5477().string} 的待处理请求。")

        return if (System.currentTimeMillis() > removed.expiresAt) {
            TeleportResult(TeleportResultType.FAILED, "该请求已过期。")
        } else {
            TeleportResult(TeleportResultType.TELEPORTED, "已拒绝 ${source.method_5477().string} 的传送请求。")
        }
    }

    /**
     * Checks run in a fixed order: feature enabled, not self, dimension, team-only, cooldown, team
     * bypass, then per-player rules. The same-team bypass therefore skips only the per-player
     * rules, never the global limits or the cooldown.
     */
    fun checkTeleport(player: class_3222, target: class_3222, ignoreCooldown: Boolean): TeleportCheck {
        val config = PlayerTeleportConfigManager.config
        if (!config.enabled) {
            return TeleportCheck(false, "管理员已关闭玩家传送功能。")
        }

        if (player.method_5667() == target.method_5667()) {
            return TeleportCheck(false, "不能传送到自己。")
        }

        if (!config.allowCrossDimension &&
            player.method_51469().method_27983() != target.method_51469().method_27983()
        ) {
            return TeleportCheck(false, "管理员已关闭跨维度传送。")
        }

        val sameTeam = isSameTeam(player, target)
        if (config.sameTeamOnly && !sameTeam) {
            return TeleportCheck(false, "管理员已限制为仅同队玩家可互相传送。")
        }

        if (!ignoreCooldown) {
            val remaining = remainingCooldown(player)
            if (remaining > 0) {
                return TeleportCheck(false, "请等待 $remaining 秒后再传送。")
            }
        }

        val bypassRules = config.allowSameTeamBypassRules && sameTeam
        if (bypassRules) {
            return TeleportCheck(true)
        }

        val sourceRule = PlayerTeleportConfigManager.getRule(player.method_5667())
        val targetRule = PlayerTeleportConfigManager.getRule(target.method_5667())

        // The source's outgoing list is matched against the target's id. The target's incoming
        // list is matched against the source's id.
        if (!isAllowedByMode(sourceRule.outgoingModeValue(), sourceRule.outgoingPlayers, target.method_5845())) {
            return TeleportCheck(false, "你当前不允许传送到该玩家。")
        }

        if (!isAllowedByMode(targetRule.incomingModeValue(), targetRule.incomingPlayers, player.method_5845())) {
            return TeleportCheck(false, "对方当前不允许他人传送到自己。")
        }

        return TeleportCheck(true)
    }

    /**
     * Integer division rounds the elapsed time down. For example, with a 10-second cooldown and
     * 2500 ms elapsed, passed is 2 and the result is 8. The result is 0 when cooldown is off or
     * the player has never teleported.
     */
    fun remainingCooldown(player: class_3222): Long {
        val cooldownSeconds = PlayerTeleportConfigManager.config.cooldownSeconds
        if (cooldownSeconds <= 0) {
            return 0L
        }

        val lastTeleportAt = cooldowns[player.method_5845()] ?: return 0L
        val passed = (System.currentTimeMillis() - lastTeleportAt) / 1000
        return (cooldownSeconds - passed).coerceAtLeast(0)
    }

    /**
     * With a 30-second timeout, the request expires 30000 ms after now. The target is then sent
     * the request and the source is sent a confirmation.
     */
    private fun createRequest(source: class_3222, target: class_3222) {
        cleanupExpiredRequests()
        val now = System.currentTimeMillis()
        val timeoutSeconds = PlayerTeleportConfigManager.config.requestTimeoutSeconds
        val request = PendingRequest(
            sourceUuid = source.method_5845(),
            targetUuid = target.method_5845(),
            createdAt = now,
            expiresAt = now + timeoutSeconds * 1000L
        )

        pendingRequests.getOrPut(target.method_5845()) { mutableMapOf() }[source.method_5845()] = request
        PlayerTeleportFormatter.sendTeleportRequest(target, source, timeoutSeconds)
        source.method_64398(class_2561.method_43470("已向 ${target.method_5477().string} 发送传送请求，等待对方确认。"))
    }

    /**
     * Uses the outer map's iterator so that entries can be removed while iterating. Targets left
     * with no requests are dropped so that empty inner maps do not pile up.
     */
    private fun cleanupExpiredRequests() {
        val now = System.currentTimeMillis()
        val iterator = pendingRequests.iterator()
        while (iterator.hasNext()) {
            val (_, entries) = iterator.next()
            entries.entries.removeIf { now > it.value.expiresAt }
            if (entries.isEmpty()) {
                iterator.remove()
            }
        }
    }

    /**
     * Returns false if either player has no team, so two players without a team never count as
     * teammates.
     */
    private fun isSameTeam(player: class_3222, target: class_3222): Boolean {
        val playerTeam = player.method_5781() ?: return false
        val targetTeam: class_268 = target.method_5781() ?: return false
        return playerTeam == targetTeam
    }

    /**
     * WHITELIST allows only the listed ids and BLACKLIST allows everyone except them. The set is
     * ignored for ALL and NONE.
     */
    private fun isAllowedByMode(mode: TeleportAccessMode, players: Set<String>, targetUuid: String): Boolean {
        return when (mode) {
            TeleportAccessMode.ALL -> true
            TeleportAccessMode.NONE -> false
            TeleportAccessMode.WHITELIST -> targetUuid in players
            TeleportAccessMode.BLACKLIST -> targetUuid !in players
        }
    }

    /**
     * Only expiresAt is read in this object.
     */
    data class PendingRequest(
        val sourceUuid: String,
        val targetUuid: String,
        val createdAt: Long,
        val expiresAt: Long
    )

    /**
     * reason is left null whenever the check passes.
     */
    data class TeleportCheck(
        val allowed: Boolean,
        val reason: String? = null
    )

    data class TeleportEntry(
        val target: class_3222,
        val check: TeleportCheck
    )

    data class TeleportResult(
        val type: TeleportResultType,
        val reason: String? = null
    )

    /**
     * FAILED results carry a reason for the player, and REQUESTED means the target must still
     * accept.
     */
    enum class TeleportResultType {
        TELEPORTED,
        REQUESTED,
        FAILED
    }
}
