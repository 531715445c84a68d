package com.brideza.teleport

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ModStartTest {
    @Test
    fun `the mod loads through its entrypoint and pt tp moves the player`() {
        val server = TestServer(config = null)
        assertTrue("\"cooldownSeconds\": 3" in Files.readString(configFile))

        server.send("join Steve minecraft:overworld 0 64 0", "join Alex minecraft:the_nether 10 70 -5 yaw=90 pitch=10")
        assertEquals(
            listOf(
                "[Steve] now in minecraft:the_nether at 10.0 70.0 -5.0, yaw 90.0, pitch 10.0",
                "[Steve] 已传送到 Alex 身边。",
            ),
            server.send("Steve: /pt tp Alex"),
        )
    }
}
