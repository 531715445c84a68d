/*
 * Starts the host from each kind of config file and checks what the mod does with it. With no file
 * it writes its defaults, and with unparseable JSON it runs on defaults and leaves the file
 * untouched.
 */
package com.brideza.teleport

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

class ModStartTest {
    @Test
    fun `the mod loads through its entrypoint, writes a missing config with defaults, and pt tp moves the player`() {
        val server = TestServer(config = null)
        assertEquals(3, savedConfig()["cooldownSeconds"].asInt)
        assertEquals("ALL", savedConfig()["defaultIncomingMode"].asString)

        server.send("join Steve minecraft:overworld 0 64 0", "join Alex minecraft:the_nether 10 70 -5 yaw=90 pitch=10")
        assertEquals(
            listOf(
                "[Steve] now in minecraft:the_nether at 10.0 70.0 -5.0, yaw 90.0, pitch 10.0",
                "[Steve] 已传送到 Alex 身边。",
            ),
            server.send("Steve: /pt tp Alex"),
        )
    }

    @Test
    fun `a malformed config file is read as defaults and left as it is`() {
        // The JSON is cut off, so enabled=false is not applied either, as the first ptadmin line
        // shows.
        val server = TestServer(config = """{"enabled": false, "pageSize": """)
        server.send("join Ann minecraft:overworld 0 64 0 admin")
        assertEquals("[Ann] enabled=true, crossDimension=true, random=true", server.send("Ann: /ptadmin")[0])
        assertEquals("""{"enabled": false, "pageSize": """, Files.readString(configFile))
    }
}
