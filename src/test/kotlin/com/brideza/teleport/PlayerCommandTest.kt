/*
 * Drives the player command through TestServer, with players joined by serverWith, and checks the
 * printed lines and sometimes the saved rules. It covers listing, search, approval requests,
 * random picks and the per-player modes and lists. A successful teleport prints the host's move
 * line before the mod's message, which is why many checks take last() or drop a line.
 */
package com.brideza.teleport

import kotlin.test.Test
import kotlin.test.assertEquals

class PlayerCommandTest {
    /**
     * Players join in order, all in the overworld, each at an x equal to its index, so a move's x
     * shows who was reached.
     */
    private fun serverWith(config: String, vararg names: String) = TestServer(config).also { server ->
        names.forEachIndexed { index, name -> server.send("join $name minecraft:overworld $index 64 0") }
    }

    @Test
    fun `pt lists the other players by name with a button or the reason, and clamps the page`() {
        // Six players, with Max viewing, leave 5 listed, and a page size of 4 gives 2 pages.
        val server = serverWith("""{"cooldownSeconds": 0, "pageSize": 4}""", "Max", "Zoe", "amy", "Bob", "Cid", "Dee")
        server.send("Bob: /pt mode incoming none")
        // Names sort without regard to case (amy before Bob). Bob shows the incoming refusal
        // instead of a button, and numbering runs on across pages.
        assertEquals(
            listOf(
                "[Max] --------------------------------------------------",
                "[Max] 在线玩家  共 5 人  第 1/2 页  [随机](/pt random) [规则](/pt rules)",
                "[Max] 01. amy  [传送](/pt tp amy)",
                "[Max] 02. Bob  对方当前不允许他人传送到自己。",
                "[Max] 03. Cid  [传送](/pt tp Cid)",
                "[Max] 04. Dee  [传送](/pt tp Dee)",
                "[Max] 页码导航  [下一页](/pt page 2)",
            ),
            server.send("Max: /pt"),
        )
        // Page 9 is clamped to the last page, 2; drop(1) skips the separator. The navigation line
        // ends in a space when there is no next page.
        assertEquals(
            listOf(
                "[Max] 在线玩家  共 5 人  第 2/2 页  [随机](/pt random) [规则](/pt rules)",
                "[Max] 05. Zoe  [传送](/pt tp Zoe)",
                "[Max] 页码导航  [上一页](/pt page 1) ",
            ),
            server.send("Max: /pt page 9").drop(1),
        )
    }

    @Test
    fun `pt search keeps names with the keyword in any case and pages through the search`() {
        // Dean, eve, Jean, Lee and Neo contain e in some case: 5 matches over 2 pages.
        val server = serverWith("""{"cooldownSeconds": 0, "pageSize": 4}""", "Max", "Ann", "Dean", "eve", "Jean", "Bob", "Lee", "Neo")
        val first = server.send("Max: /pt search E")
        assertEquals("[Max] 搜索结果: E  共 5 人  第 1/2 页  [随机](/pt random) [规则](/pt rules)", first[1])
        // Splitting "[Max] 01. Dean  ..." at spaces puts the name at index 2.
        assertEquals(listOf("Dean", "eve", "Jean", "Lee"), first.subList(2, 6).map { it.split(' ')[2] })
        // The page button repeats the keyword so paging stays inside the search.
        assertEquals("[Max] 页码导航  [下一页](/pt search E 2)", first.last())
        assertEquals(
            listOf("[Max] 05. Neo  [传送](/pt tp Neo)", "[Max] 页码导航  [上一页](/pt search E 1) "),
            server.send("Max: /pt search E 2").drop(2),
        )
    }

    @Test
    fun `a request waits for the target, who accepts or rejects it, and both are told`() {
        // The file key is requireTargetApproval.
        val server = serverWith("""{"cooldownSeconds": 0, "requireTargetApproval": true}""", "Alice", "Bob", "Carol")
        // The target gets accept and reject buttons with the default 20-second expiry; the sender
        // gets two lines.
        assertEquals(
            listOf(
                "[Bob] Alice 想传送到你身边。  [同意](/pt accept Alice) [拒绝](/pt reject Alice)  20 秒后过期",
                "[Alice] 已向 Bob 发送传送请求，等待对方确认。",
                "[Alice] 已向 Bob 发送传送请求。",
            ),
            server.send("Alice: /pt tp Bob"),
        )
        // Alice lands at Bob's x of 1.0.
        assertEquals(
            listOf(
                "[Alice] now in minecraft:overworld at 1.0 64.0 0.0, yaw 0.0, pitch 0.0",
                "[Bob] 已同意 Alice 的传送请求。",
                "[Alice] Bob 已同意你的传送请求。",
            ),
            server.send("Bob: /pt accept Alice"),
        )
        server.send("Carol: /pt tp Bob")
        assertEquals(
            listOf("[Bob] 已拒绝 Carol 的传送请求。", "[Carol] Bob 拒绝了你的传送请求。"),
            server.send("Bob: /pt reject Carol"),
        )
        // The rejected request was removed.
        assertEquals(listOf("[Bob] 没有来自 Carol 的待处理请求。"), server.send("Bob: /pt accept Carol"))
    }

    @Test
    fun `a repeat request replaces the older one and restarts its expiry`() {
        // Expiry is 1 second.
        val server = serverWith("""{"cooldownSeconds": 0, "requireTargetApproval": true, "requestTimeoutSeconds": 1}""", "Ian", "Jo")
        server.send("Ian: /pt tp Jo")
        Thread.sleep(600)
        // At 600 ms this replaces the first request. At 1200 ms the accept still works, so the
        // clock restarted; index 1 skips Ian's move line.
        server.send("Ian: /pt tp Jo")
        Thread.sleep(600)
        assertEquals("[Jo] 已同意 Ian 的传送请求。", server.send("Jo: /pt accept Ian")[1])

        server.send("Ian: /pt tp Jo")
        // 1100 ms outlasts the 1-second expiry.
        Thread.sleep(1100)
        assertEquals(listOf("[Jo] 没有来自 Ian 的待处理请求。"), server.send("Jo: /pt accept Ian"))
    }

    @Test
    fun `an accept checks the rules again, a failed one uses the request up, and the mover alone cools down`() {
        val server = serverWith("""{"cooldownSeconds": 300, "requireTargetApproval": true}""", "Kim", "Lou")
        // Lou closes her incoming rule after the request was made.
        server.send("Kim: /pt tp Lou", "Lou: /pt mode incoming none")
        // The accept checks the rules again and refuses.
        assertEquals(listOf("[Lou] 对方当前不允许他人传送到自己。"), server.send("Lou: /pt accept Kim"))
        server.send("Lou: /pt mode incoming all")
        // The refused accept used the request up, so reopening finds nothing pending.
        assertEquals(listOf("[Lou] 没有来自 Kim 的待处理请求。"), server.send("Lou: /pt accept Kim"))

        server.send("Kim: /pt tp Lou", "Lou: /pt accept Kim")
        // Only Kim, who moved, waits 300 seconds.
        assertEquals(listOf("[Kim] 请等待 300 秒后再传送。"), server.send("Kim: /pt tp Lou"))
        // Lou was the target, so she can still send.
        assertEquals("[Lou] 已向 Kim 发送传送请求。", server.send("Lou: /pt tp Kim").last())
    }

    @Test
    fun `pt random picks only an allowed player, and says why when it can't`() {
        val server = serverWith("""{"cooldownSeconds": 0}""", "Rae", "Sam", "Tom")
        // Ada, the admin used below, also closes her incoming so she is no candidate.
        server.send("join Ada minecraft:overworld 9 64 0 admin", "Ada: /pt mode incoming none")
        server.send("Sam: /pt mode incoming none", "Tom: /pt mode incoming none")
        assertEquals(listOf("[Rae] 当前没有可随机传送的玩家。"), server.send("Rae: /pt random"))

        server.send("Tom: /pt mode incoming all")
        // Tom is the only one allowed; x 2.0 is his join index.
        assertEquals("[Rae] now in minecraft:overworld at 2.0 64.0 0.0, yaw 0.0, pitch 0.0", server.send("Rae: /pt random")[0])

        server.send("Ada: /ptadmin set allowRandom false")
        assertEquals(listOf("[Rae] 管理员已关闭随机传送。"), server.send("Rae: /pt random"))
    }

    @Test
    fun `pt rules shows the player's own modes and lists`() {
        val server = serverWith("""{"cooldownSeconds": 0, "requireTargetApproval": true}""", "Alice", "Bob")
        server.send("Alice: /pt mode outgoing whitelist", "Alice: /pt add outgoing Bob")
        // drop(1) skips the separator; lists show names although the file stores ids.
        assertEquals(
            listOf(
                "[Alice] 玩家传送规则",
                "[Alice] 传送确认: 需要目标确认",
                "[Alice] 发送模式: 仅白名单允许",
                "[Alice] 发送名单: Bob",
                "[Alice] 接收模式: 全部允许",
                "[Alice] 接收名单: 空",
                "[Alice] 使用 /pt allow、/pt deny、/pt mode、/pt add、/pt remove 可以调整规则。",
            ),
            server.send("Alice: /pt rules").drop(1),
        )
    }

    @Test
    fun `pt allow and pt deny set the incoming mode on one shared incoming list, started afresh when the mode turns`() {
        val server = serverWith("""{"cooldownSeconds": 0}""", "Alice", "Bob", "Carol", "Dan")
        // allow switches the incoming mode to whitelist, with Bob on the list.
        assertEquals(listOf("[Alice] 已允许 Bob 传送到你身边。"), server.send("Alice: /pt allow Bob"))
        assertEquals("[Bob] 已传送到 Alice 身边。", server.send("Bob: /pt tp Alice").last())
        assertEquals(listOf("[Carol] 对方当前不允许他人传送到自己。"), server.send("Carol: /pt tp Alice"))
        server.send("Alice: /pt rules")
        assertEquals("WHITELIST", savedRule("Alice")["incomingMode"].asString)
        // savedUuid maps the name to the id through playerNames.
        assertEquals(savedUuid("Bob"), savedRule("Alice")["incomingPlayers"].asJsonArray.single().asString)

        // deny switches to blacklist and starts the list afresh. Bob is off it, so Bob and Dan get
        // in and only Carol is refused.
        assertEquals(listOf("[Alice] 已禁止 Carol 传送到你身边。"), server.send("Alice: /pt deny Carol"))
        assertEquals(listOf("[Carol] 对方当前不允许他人传送到自己。"), server.send("Carol: /pt tp Alice"))
        assertEquals("[Bob] 已传送到 Alice 身边。", server.send("Bob: /pt tp Alice").last())
        assertEquals("[Dan] 已传送到 Alice 身边。", server.send("Dan: /pt tp Alice").last())
        assertEquals("BLACKLIST", savedRule("Alice")["incomingMode"].asString)

        // Switching back to whitelist starts afresh again: only Dan, so Carol stays refused and
        // Bob is not restored.
        server.send("Alice: /pt allow Dan")
        assertEquals(listOf("[Carol] 对方当前不允许他人传送到自己。"), server.send("Carol: /pt tp Alice"))
        assertEquals(listOf(savedUuid("Dan")), savedRule("Alice")["incomingPlayers"].asJsonArray.map { it.asString })
    }

    @Test
    fun `pt mode sets the player's own mode, reads an unknown name as ALL, and suggests the names`() {
        val server = serverWith("""{"cooldownSeconds": 0}""", "Alice", "Bob")
        assertEquals(listOf("[Alice] 已将发送模式设置为 全部拒绝。"), server.send("Alice: /pt mode outgoing none"))
        assertEquals(listOf("[Alice] 你当前不允许传送到该玩家。"), server.send("Alice: /pt tp Bob"))
        // nobody is no mode name, so it reads as all and Bob can be reached again.
        assertEquals(listOf("[Alice] 已将发送模式设置为 全部允许。"), server.send("Alice: /pt mode outgoing nobody"))
        assertEquals("[Alice] 已传送到 Bob 身边。", server.send("Alice: /pt tp Bob").last())

        // Mode names match in any case.
        assertEquals(listOf("[Bob] 已将接收模式设置为 仅白名单允许。"), server.send("Bob: /pt mode incoming WhiteList"))
        assertEquals(listOf("[Alice] 对方当前不允许他人传送到自己。"), server.send("Alice: /pt tp Bob"))
        // The trailing space leaves an empty last word, so all four modes are suggested, sorted.
        assertEquals(listOf("[Bob] suggestions: all, blacklist, none, whitelist"), server.send("Bob? /pt mode incoming "))
    }

    @Test
    fun `pt add and pt remove edit the player's outgoing and incoming lists`() {
        val server = serverWith("""{"cooldownSeconds": 0}""", "Alice", "Bob", "Carol")
        server.send("Alice: /pt mode outgoing whitelist")
        // Under whitelist, only listed targets are allowed.
        assertEquals(listOf("[Alice] 已将 Bob 加入 到发送名单。"), server.send("Alice: /pt add outgoing Bob"))
        assertEquals("[Alice] 已传送到 Bob 身边。", server.send("Alice: /pt tp Bob").last())
        assertEquals(listOf("[Alice] 你当前不允许传送到该玩家。"), server.send("Alice: /pt tp Carol"))
        assertEquals(listOf("[Alice] 已将 Bob 移除 到发送名单。"), server.send("Alice: /pt remove outgoing Bob"))
        assertEquals(listOf("[Alice] 你当前不允许传送到该玩家。"), server.send("Alice: /pt tp Bob"))

        // Under blacklist the listed Carol is refused. Bob was removed above, so he is allowed.
        server.send("Alice: /pt mode outgoing blacklist", "Alice: /pt add outgoing Carol")
        assertEquals(listOf("[Alice] 你当前不允许传送到该玩家。"), server.send("Alice: /pt tp Carol"))
        assertEquals("[Alice] 已传送到 Bob 身边。", server.send("Alice: /pt tp Bob").last())

        // The incoming list is edited apart from the outgoing one and saved as Carol's id.
        assertEquals(listOf("[Alice] 已将 Carol 加入 到接收名单。"), server.send("Alice: /pt add incoming Carol"))
        server.send("Alice: /pt rules")
        assertEquals(savedUuid("Carol"), savedRule("Alice")["incomingPlayers"].asJsonArray.single().asString)
        assertEquals(listOf("[Alice] 已将 Carol 移除 到接收名单。"), server.send("Alice: /pt remove incoming Carol"))
        assertEquals(0, savedRule("Alice")["incomingPlayers"].asJsonArray.size())
    }
}
