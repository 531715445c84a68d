/*
 * Walks checkTeleport's refusals in the order it tries them. Disabled comes before self-target,
 * self-target before cross-dimension, and cross-dimension before the same-team limit. The outgoing
 * rule comes before the incoming one.
 */
package com.brideza.teleport

import kotlin.test.Test
import kotlin.test.assertEquals

class TeleportRulesTest {
    @Test
    fun `checkTeleport refuses in its order, and a same-team bypass skips only the per-player rules`() {
        val server = TestServer(
            """{"enabled": false, "allowCrossDimension": false, "sameTeamOnly": true,
                "allowSameTeamBypassRules": true, "cooldownSeconds": 300, "defaultIncomingMode": "NONE"}"""
        )
        server.send(
            "join Una minecraft:overworld 0 64 0 team=blue admin",
            "join Vic minecraft:the_nether 0 64 0 team=red",
            "join Wes minecraft:overworld 4 64 0 team=blue",
            "join Xia minecraft:overworld 8 64 0 team=blue",
        )
        // Teleporting to oneself still meets the disabled refusal first.
        assertEquals(listOf("[Una] 管理员已关闭玩家传送功能。"), server.send("Una: /pt tp Una"))
        server.send("Una: /ptadmin set enabled true")
        assertEquals(listOf("[Una] 不能传送到自己。"), server.send("Una: /pt tp Una"))
        assertEquals(listOf("[Una] 管理员已关闭跨维度传送。"), server.send("Una: /pt tp Vic"))
        server.send("Una: /ptadmin set allowCrossDimension true")
        // Vic is also in another dimension; once that is allowed, the team limit refuses.
        assertEquals(listOf("[Una] 管理员已限制为仅同队玩家可互相传送。"), server.send("Una: /pt tp Vic"))

        // Wes lets nobody in, but a team-mate bypasses that; the cooldown still applies, to the mover only.
        assertEquals("[Una] 已传送到 Wes 身边。", server.send("Una: /pt tp Wes").last())
        assertEquals(listOf("[Una] 请等待 300 秒后再传送。"), server.send("Una: /pt tp Wes"))
        // Wes did not move, so only Una is on cooldown.
        assertEquals("[Wes] 已传送到 Una 身边。", server.send("Wes: /pt tp Una").last())

        server.send("Una: /ptadmin set allowSameTeamBypassRules false")
        // Without the bypass, Xia's team-mate Una refuses under the default NONE incoming mode.
        assertEquals(listOf("[Xia] 对方当前不允许他人传送到自己。"), server.send("Xia: /pt tp Una"))
        server.send("Xia: /pt mode outgoing none")
        // With both rules refusing, the outgoing one is reported.
        assertEquals(listOf("[Xia] 你当前不允许传送到该玩家。"), server.send("Xia: /pt tp Una"))
    }
}
