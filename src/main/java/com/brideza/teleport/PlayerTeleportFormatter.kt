/*
 * Builds the styled chat text for the player teleport commands: a paged list of teleport targets,
 * the viewing player's own rules, and an incoming request with accept and reject buttons. sendPage
 * clamps the page and slices the entries, then sends a header, one line per entry and a footer,
 * each through method_64398. Buttons are labels whose style carries a command and hover text. Page
 * buttons reuse the caller's pageCommand, so the same layout can serve several listings.
 */
package com.brideza.teleport

import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_3222
import net.minecraft.class_5250

object PlayerTeleportFormatter {
    fun sendPage(
        player: class_3222,
        entries: List<PlayerTeleportService.TeleportEntry>,
        page: Int,
        title: String,
        pageCommand: String = "/pt page"
    ) {
        // A configured page size of zero or below is raised to 1, which keeps the division below
        // from failing.
        val pageSize = PlayerTeleportConfigManager.config.pageSize.coerceAtLeast(1)
        // Ceiling division, with at least one page even when there are no entries
        val totalPages = ((entries.size + pageSize - 1) / pageSize).coerceAtLeast(1)
        // Out-of-range requests are clamped, not rejected: 23 entries with pageSize 10 give 3
        // pages, so page 7 shows page 3 and page 0 shows page 1.
        val safePage = page.coerceIn(1, totalPages)
        // This is the zero-based index of the page's first entry, 20 for page 3 of size 10, and
        // take keeps at most pageSize, so the last page may be shorter.
        val start = (safePage - 1) * pageSize
        val visibleEntries = entries.drop(start).take(pageSize)

        player.method_64398(class_2561.method_43470(HEADER_LINE).method_27692(class_124.field_1063))
        player.method_64398(buildHeader(title, entries.size, safePage, totalPages))

        // Only reached with an empty entry list, because clamping otherwise keeps start inside the
        // list; the header then shows 0 people and page 1/1.
        if (visibleEntries.isEmpty()) {
            player.method_64398(class_2561.method_43470("当前没有可显示的玩家。").method_27692(class_124.field_1080))
        } else {
            // Numbering runs across pages, so the first entry on page 3 of size 10 is shown as 21.
            visibleEntries.forEachIndexed { index, entry ->
                player.method_64398(buildEntry(start + index + 1, entry))
            }
        }

        // The footer is always sent and becomes a plain separator when there is only one page.
        player.method_64398(buildFooter(safePage, totalPages, pageCommand))
    }

    fun sendRules(player: class_3222) {
        // The modes and name lists come from this player's rule, while the approval line comes
        // from the global config.
        val rule = PlayerTeleportConfigManager.getRule(player.method_5667())
        val config = PlayerTeleportConfigManager.config
        player.method_64398(class_2561.method_43470(HEADER_LINE).method_27692(class_124.field_1063))
        player.method_64398(
            class_2561.method_43470("玩家传送规则").method_27695(class_124.field_1065, class_124.field_1067)
        )
        player.method_64398(
            class_2561.method_43470(
                "传送确认: ${
                    if (config.requireTargetApproval) {
                        "需要目标确认"
                    } else {
                        "无需目标确认"
                    }
                }"
            ).method_27692(class_124.field_1075)
        )
        // Modes go through outgoingModeValue and incomingModeValue, so a stored string that
        // matches no enum name is described as ALL.
        player.method_64398(
            class_2561.method_43470("发送模式: ${describeMode(rule.outgoingModeValue())}").method_27692(class_124.field_1054)
        )
        player.method_64398(
            class_2561.method_43470("发送名单: ${describePlayers(rule.outgoingPlayers)}").method_27692(class_124.field_1080)
        )
        player.method_64398(
            class_2561.method_43470("接收模式: ${describeMode(rule.incomingModeValue())}").method_27692(class_124.field_1054)
        )
        player.method_64398(
            class_2561.method_43470("接收名单: ${describePlayers(rule.incomingPlayers)}").method_27692(class_124.field_1080)
        )
        player.method_64398(
            class_2561.method_43470("使用 /pt allow、/pt deny、/pt mode、/pt add、/pt remove 可以调整规则。")
                .method_27692(class_124.field_1063)
        )
    }

    fun sendTeleportRequest(
        target: class_3222,
        source: class_3222,
        timeoutSeconds: Int
    ) {
        // The requester's method_5477 string is used for the message and both command arguments,
        // so accept and reject name the requester by that text.
        val message =
            class_2561.method_43470("${source.method_5477().string} 想传送到你身边。").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("  "))
                .method_10852(
                    button(
                        label = "[同意]",
                        command = "/pt accept ${source.method_5477().string}",
                        hover = "允许 ${source.method_5477().string} 传送到你身边",
                        color = class_124.field_1060
                    )
                ).method_10852(class_2561.method_43470(" "))
                .method_10852(
                    button(
                        label = "[拒绝]",
                        command = "/pt reject ${source.method_5477().string}",
                        hover = "拒绝 ${source.method_5477().string} 的传送请求",
                        color = class_124.field_1061
                    )
                )
                .method_10852(
                    class_2561.method_43470("  $timeoutSeconds 秒后过期").method_27692(class_124.field_1080)
                )

        target.method_64398(message)
    }

    private fun buildHeader(title: String, total: Int, page: Int, totalPages: Int): class_2561 {
        // The count is the total across all pages, not the visible slice, and the random and rules
        // buttons follow it.
        return class_2561.method_43470(title).method_27695(class_124.field_1075, class_124.field_1067)
            .method_10852(
                class_2561.method_43470("  共 $total 人  第 $page/$totalPages 页")
                    .method_27692(class_124.field_1080)
            )
            .method_10852(class_2561.method_43470("  "))
            .method_10852(
                button(
                    label = "[随机]",
                    command = "/pt random",
                    hover = "随机传送到一个当前可用玩家",
                    color = class_124.field_1076
                )
            )
            .method_10852(class_2561.method_43470(" "))
            .method_10852(
                button(
                    label = "[规则]",
                    command = "/pt rules",
                    hover = "查看自己的传送规则",
                    color = class_124.field_1054
                )
            )
    }

    private fun buildEntry(index: Int, entry: PlayerTeleportService.TeleportEntry): class_2561 {
        // %02d pads to two digits, so 7 becomes 07; from 100 upward the prefix simply grows.
        val prefix = class_2561.method_43470("%02d. ".format(index)).method_27692(class_124.field_1063)
        val name = class_2561.method_43470(entry.target.method_5477().string).method_27692(class_124.field_1068)
        // Allowed targets get a teleport button; blocked ones show the check's reason, or a
        // fallback when it is null, as plain text with no command.
        val action = if (entry.check.allowed) {
            button(
                label = "[传送]",
                command = "/pt tp ${entry.target.method_5477().string}",
                hover = "传送到 ${entry.target.method_5477().string} 身边",
                color = class_124.field_1060
            )
        } else {
            class_2561.method_43470(entry.check.reason ?: "当前不可传送").method_27692(class_124.field_1061)
        }

        return prefix.method_10852(name).method_10852(class_2561.method_43470("  ")).method_10852(action)
    }

    private fun buildFooter(page: Int, totalPages: Int, pageCommand: String): class_2561 {
        // With a single page no navigation row is shown, only the separator.
        if (totalPages <= 1) {
            return class_2561.method_43470(HEADER_LINE).method_27692(class_124.field_1063)
        }

        val footer = class_2561.method_43470("页码导航  ").method_27692(class_124.field_1080)
        // Previous appears only after page 1 and next only before the last page; on a middle page
        // both appear, and the space is added only after previous.
        if (page > 1) {
            footer.method_10852(
                button(
                    label = "[上一页]",
                    command = "$pageCommand ${page - 1}",
                    hover = "查看上一页",
                    color = class_124.field_1075
                )
            )
            footer.method_10852(class_2561.method_43470(" "))
        }

        if (page < totalPages) {
            footer.method_10852(
                button(
                    label = "[下一页]",
                    command = "$pageCommand ${page + 1}",
                    hover = "查看下一页",
                    color = class_124.field_1075
                )
            )
        }

        return footer
    }

    private fun button(
        label: String,
        command: String,
        hover: String,
        color: class_124
    ): class_5250 {
        // All button styling sits in this one transform, so buttons differ only in color, label,
        // hover and command; the command string is attached verbatim with its leading slash.
        return class_2561.method_43470(label).method_27694 {
            it.method_10977(color)
                .method_10982(true)
                .method_10958(class_2558.class_10609(command))
                .method_10949(
                    class_2568.class_10613(class_2561.method_43470(hover))
                )
        }
    }

    /**
     * The when covers every enum value with no else branch, so a new mode will not compile here
     * until it gets a label.
     */
    private fun describeMode(mode: TeleportAccessMode): String {
        return when (mode) {
            TeleportAccessMode.ALL -> "全部允许"
            TeleportAccessMode.NONE -> "全部拒绝"
            TeleportAccessMode.WHITELIST -> "仅白名单允许"
            TeleportAccessMode.BLACKLIST -> "黑名单拒绝，其余允许"
        }
    }

    /**
     * An empty set prints a placeholder; otherwise each stored entry is mapped through resolveName
     * and joined in the set's iteration order.
     */
    private fun describePlayers(players: Set<String>): String {
        return if (players.isEmpty()) {
            "空"
        } else {
            players.joinToString(", ") { PlayerTeleportConfigManager.resolveName(it) }
        }
    }

    /**
     * Opens lists and rule output and serves as the footer for single-page lists.
     */
    private const val HEADER_LINE = "--------------------------------------------------"
}
