/*
 * Exercises the admin command on a host started from TestServer's default config, with Ann as
 * admin and Bob not. Each test compares the lines that one send prints. Where a setting must
 * persist, the test reads the saved file back through savedConfig, whose keys can differ from the
 * command's names: defaultIncoming is saved as defaultIncomingMode.
 */
package com.brideza.teleport

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class AdminCommandTest {
    private val server = TestServer().also {
        // The admin flag gives Ann a permission in the host; Bob joins without it.
        it.send("join Ann minecraft:overworld 0 64 0 admin", "join Bob minecraft:overworld 5 64 0")
    }

    @Test
    fun `ptadmin shows five lines of settings to an admin and does not exist for other players`() {
        assertEquals(
            listOf(
                "[Ann] enabled=true, crossDimension=true, random=true",
                "[Ann] requireApproval=false, requestTimeoutSeconds=20",
                "[Ann] sameTeamBypass=false, sameTeamOnly=false",
                "[Ann] pageSize=8, cooldownSeconds=0",
                "[Ann] defaultOutgoing=ALL, defaultIncoming=ALL",
            ),
            server.send("Ann: /ptadmin"),
        )
        // Bob's requirement hides the ptadmin node, so parsing fails on that first word before
        // reload is ever read.
        assertEquals(listOf("[Bob] error: Unknown command at 'ptadmin'"), server.send("Bob: /ptadmin reload"))
    }

    @Test
    fun `ptadmin set changes the live value and the file, and its argument refuses values out of range`() {
        assertEquals(listOf("[Ann] enabled = false"), server.send("Ann: /ptadmin set enabled false"))
        assertEquals(listOf("[Ann] 管理员已关闭玩家传送功能。"), server.send("Ann: /pt tp Bob"))
        assertEquals(false, savedConfig()["enabled"].asBoolean)

        assertEquals(listOf("[Ann] pageSize = 20"), server.send("Ann: /ptadmin set pageSize 20"))
        // 21 fails the argument's maximum before the command runs, so the file still holds 20.
        assertEquals(
            listOf("[Ann] error: Integer must not be more than 20, found 21"),
            server.send("Ann: /ptadmin set pageSize 21"),
        )
        assertEquals(20, savedConfig()["pageSize"].asInt)

        // The question mark asks for suggestions instead of running; of the mode values, only none
        // starts with n.
        assertEquals(listOf("[Ann] suggestions: none"), server.send("Ann? /ptadmin set defaultIncoming n"))
        assertEquals(listOf("[Ann] defaultIncoming = none"), server.send("Ann: /ptadmin set defaultIncoming none"))
        // The value typed in lower case is saved upper case.
        assertEquals("NONE", savedConfig()["defaultIncomingMode"].asString)
    }

    @Test
    fun `ptadmin player reset removes the stored rule so the defaults apply again`() {
        server.send("Bob: /pt mode incoming none", "Ann: /pt")
        assertEquals(listOf("[Ann] 对方当前不允许他人传送到自己。"), server.send("Ann: /pt tp Bob"))
        assertEquals(listOf("[Ann] 已重置 Bob 的传送规则。"), server.send("Ann: /ptadmin player Bob reset"))
        assertEquals(0, savedConfig()["players"].asJsonObject.size())
        // last() skips the host's move line, which prints before the success message.
        assertEquals("[Ann] 已传送到 Bob 身边。", server.send("Ann: /pt tp Bob").last())
    }

    @Test
    fun `ptadmin reload takes hand edits of the file`() {
        // Rewrites the file behind the running mod; the next teleport still succeeds, so the edit
        // only takes hold on reload.
        Files.writeString(configFile, """{"cooldownSeconds": 0, "sameTeamOnly": true}""")
        assertEquals("[Ann] 已传送到 Bob 身边。", server.send("Ann: /pt tp Bob").last())
        assertEquals(listOf("[Ann] PlayerTeleport 配置已重载。"), server.send("Ann: /ptadmin reload"))
        assertEquals(listOf("[Ann] 管理员已限制为仅同队玩家可互相传送。"), server.send("Ann: /pt tp Bob"))
    }
}
