/*
 * Builds a Brigadier command tree under the literal "pt" and sends each subcommand to
 * PlayerTeleportService, PlayerTeleportConfigManager or PlayerTeleportFormatter, then reports the
 * outcome to the executing player as chat text. Listing and searching fetch entries from the
 * service and pass them to the formatter for paging. The tp, random, accept and reject subcommands
 * go through the service and turn its TeleportResultType into messages. The allow, deny, mode, add
 * and remove subcommands only write settings through the config manager. This object keeps no
 * state of its own, and register must be called before the command registration event fires for
 * the tree to exist.
 */
package com.brideza.teleport

import com.brideza.teleport.PlayerTeleportService.TeleportResultType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2300
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Stateless holder with register as its only public member; every handler reads the executing
 * player from the command context as a class_3222 via method_9207.
 */
object PlayerTeleportCommand {
    fun register() {
        // The lambda ignores the registry access and environment arguments, so the same tree is
        // registered whenever the event fires.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("pt")
                    .executes { context ->
                        showPage(context.source.method_9207(), 1)
                        // Each executes block returns 1 whatever the service reports, so Brigadier
                        // counts the command as succeeded even when the player was told it failed;
                        // failures show up only as chat messages.
                        1
                    }
                    .then(
                        class_2170.method_9247("page")
                            .then(
                                class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                    .executes { context ->
                                        showPage(
                                            context.source.method_9207(),
                                            IntegerArgumentType.getInteger(context, "page"),
                                        )
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("search")
                            .then(
                                class_2170.method_9244("keyword", StringArgumentType.word())
                                    .executes { context ->
                                        search(
                                            context.source.method_9207(),
                                            StringArgumentType.getString(context, "keyword"),
                                            1,
                                        )
                                        1
                                    }
                                    .then(
                                        class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                            .executes { context ->
                                                search(
                                                    context.source.method_9207(),
                                                    StringArgumentType.getString(context, "keyword"),
                                                    IntegerArgumentType.getInteger(context, "page"),
                                                )
                                                1
                                            }
                                    )
                            )
                    )
                    .then(
                        class_2170.method_9247("tp")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        teleport(
                                            context.source.method_9207(),
                                            class_2186.method_9315(context, "target"),
                                        )
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("accept")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        accept(
                                            context.source.method_9207(),
                                            class_2186.method_9315(context, "target"),
                                        )
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("reject")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        reject(
                                            context.source.method_9207(),
                                            class_2186.method_9315(context, "target"),
                                        )
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("random")
                            .executes { context ->
                                randomTeleport(context.source.method_9207())
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("rules")
                            .executes { context ->
                                val player = context.source.method_9207()
                                // touchPlayer runs on the executing player here, but in allow,
                                // deny and the list commands it runs on the chosen target instead.
                                PlayerTeleportConfigManager.touchPlayer(player)
                                PlayerTeleportFormatter.sendRules(player)
                                1
                            }
                    )
                    .then(
                        class_2170.method_9247("allow")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        val source = context.source.method_9207()
                                        val target = class_2186.method_9315(context, "target")
                                        PlayerTeleportConfigManager.touchPlayer(target)
                                        // The executing player's method_5667 value goes first and
                                        // the target's second, so the setting is stored under the
                                        // executing player and names the target.
                                        PlayerTeleportConfigManager.allowIncomingFrom(source.method_5667(), target.method_5667())
                                        source.method_64398(class_2561.method_43470("已允许 ${target.method_5477().string} 传送到你身边。"))
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("deny")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305())
                                    .executes { context ->
                                        val source = context.source.method_9207()
                                        val target = class_2186.method_9315(context, "target")
                                        PlayerTeleportConfigManager.touchPlayer(target)
                                        // Same shape as allow, differing only in the config call;
                                        // nothing here compares the two identifiers, so a player
                                        // may name themselves as target.
                                        PlayerTeleportConfigManager.denyIncomingFrom(source.method_5667(), target.method_5667())
                                        source.method_64398(class_2561.method_43470("已禁止 ${target.method_5477().string} 传送到你身边。"))
                                        1
                                    }
                            )
                    )
                    .then(
                        class_2170.method_9247("mode")
                            .then(
                                class_2170.method_9247("outgoing")
                                    .then(modeArgument(outgoing = true))
                            )
                            .then(
                                class_2170.method_9247("incoming")
                                    .then(modeArgument(outgoing = false))
                            )
                    )
                    .then(
                        class_2170.method_9247("add")
                            .then(
                                class_2170.method_9247("outgoing")
                                    .then(listPlayerArgument(add = true, outgoing = true))
                            )
                            .then(
                                class_2170.method_9247("incoming")
                                    .then(listPlayerArgument(add = true, outgoing = false))
                            )
                    )
                    .then(
                        class_2170.method_9247("remove")
                            .then(
                                class_2170.method_9247("outgoing")
                                    .then(listPlayerArgument(add = false, outgoing = true))
                            )
                            .then(
                                class_2170.method_9247("incoming")
                                    .then(listPlayerArgument(add = false, outgoing = false))
                            )
                    )
            )
        }
    }

    /**
     * Shared by "mode outgoing" and "mode incoming"; the outgoing flag captured by the executes
     * lambda picks which config setter runs and which confirmation is sent.
     */
    private fun modeArgument(outgoing: Boolean): RequiredArgumentBuilder<class_2168, String> {
        return class_2170.method_9244("mode", StringArgumentType.word())
            .suggests { _, builder ->
                TeleportAccessMode.entries.forEach { mode -> builder.suggest(mode.name.lowercase()) }
                builder.buildFuture()
            }
            .executes { context ->
                val player = context.source.method_9207()
                // Whatever token was typed goes to TeleportAccessMode.fromName unchecked here, so
                // how unknown or mixed-case names are handled is decided there, not by the
                // suggestion list.
                val mode = TeleportAccessMode.fromName(StringArgumentType.getString(context, "mode"))
                if (outgoing) {
                    PlayerTeleportConfigManager.setOutgoingMode(player.method_5667(), mode)
                    player.method_64398(class_2561.method_43470("已将发送模式设置为 ${describeMode(mode)}。"))
                } else {
                    PlayerTeleportConfigManager.setIncomingMode(player.method_5667(), mode)
                    player.method_64398(class_2561.method_43470("已将接收模式设置为 ${describeMode(mode)}。"))
                }
                1
            }
    }

    /**
     * Shared target argument for add or remove on the outgoing or incoming list; the two flags
     * fixed when the tree is built choose one of four config calls and the words in the
     * confirmation.
     */
    private fun listPlayerArgument(
        add: Boolean,
        outgoing: Boolean,
    ): RequiredArgumentBuilder<class_2168, class_2300> {
        return class_2170.method_9244("target", class_2186.method_9305())
            .executes { context ->
                val source = context.source.method_9207()
                val target = class_2186.method_9315(context, "target")
                // The target is touched before the list changes, as in allow and deny.
                PlayerTeleportConfigManager.touchPlayer(target)
                // Each branch passes the executing player's identifier first and the target's
                // second; else covers the one remaining case, add false and outgoing false, which
                // removes from the incoming list.
                when {
                    add && outgoing -> PlayerTeleportConfigManager.addOutgoingPlayer(source.method_5667(), target.method_5667())
                    add && !outgoing -> PlayerTeleportConfigManager.addIncomingPlayer(source.method_5667(), target.method_5667())
                    !add && outgoing -> PlayerTeleportConfigManager.removeOutgoingPlayer(source.method_5667(), target.method_5667())
                    else -> PlayerTeleportConfigManager.removeIncomingPlayer(source.method_5667(), target.method_5667())
                }
                // For example, add = false and outgoing = true choose the removal word and the
                // outgoing-list word for the message.
                val action = if (add) "加入" else "移除"
                val side = if (outgoing) "发送名单" else "接收名单"
                source.method_64398(class_2561.method_43470("已将 ${target.method_5477().string} $action 到$side。"))
                1
            }
    }

    /**
     * Lists every entry the service returns for this player; IntegerArgumentType.integer(1) has
     * already rejected pages below 1, and the bare "/pt" passes 1, but no upper bound is checked
     * here.
     */
    private fun showPage(player: class_3222, page: Int) {
        val entries = PlayerTeleportService.getEntries(player)
        PlayerTeleportFormatter.sendPage(player, entries, page, "在线玩家")
    }

    /**
     * The keyword comes from word(), so it holds no whitespace: "/pt search ab cd" takes "ab" as
     * the keyword and then fails to parse "cd" as a page number.
     */
    private fun search(player: class_3222, keyword: String, page: Int) {
        // The blank check runs before any service call, so an empty token yields only the prompt
        // message.
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) {
            player.method_64398(class_2561.method_43470("请输入搜索关键字。"))
            return
        }
        val entries = PlayerTeleportService.getEntries(player, trimmed)
        // The fifth argument is a command string rebuilt from the trimmed keyword, so it keeps the
        // same filter as this query; the plain listing in showPage passes none.
        PlayerTeleportFormatter.sendPage(player, entries, page, "搜索结果: $trimmed", "/pt search $trimmed")
    }

    /**
     * Gives the requester one message per result: TELEPORTED always uses fixed text naming the
     * target and ignores reason, while REQUESTED and FAILED show the service's reason and fall
     * back to fixed text only when reason is null.
     */
    private fun teleport(source: class_3222, target: class_3222) {
        val result = PlayerTeleportService.teleport(source, target)
        when (result.type) {
            TeleportResultType.TELEPORTED -> source.method_64398(class_2561.method_43470("已传送到 ${target.method_5477().string} 身边。"))
            TeleportResultType.REQUESTED -> source.method_64398(class_2561.method_43470(result.reason ?: "已发送传送请求。"))
            TeleportResultType.FAILED -> source.method_64398(class_2561.method_43470(result.reason ?: "当前无法传送。"))
        }
    }

    /**
     * Reuses teleport for the chosen player, so a random pick goes through the same service checks
     * and messages as an explicit tp.
     */
    private fun randomTeleport(source: class_3222) {
        val target = PlayerTeleportService.randomTarget(source)
        if (target == null) {
            // A null pick is explained by reading allowRandom afterwards: false gives the
            // admin-disabled text, true gives the no-candidate text.
            val message = if (!PlayerTeleportConfigManager.config.allowRandom) {
                "管理员已关闭随机传送。"
            } else {
                "当前没有可随机传送的玩家。"
            }
            source.method_64398(class_2561.method_43470(message))
            return
        }
        teleport(source, target)
    }

    /**
     * The executing player arrives as the first parameter, named target, and the player named in
     * the command as source; the service receives them in that order.
     */
    private fun accept(target: class_3222, source: class_3222) {
        val result = PlayerTeleportService.acceptRequest(target, source)
        when (result.type) {
            // Only a TELEPORTED result notifies both players.
            TeleportResultType.TELEPORTED -> {
                target.method_64398(class_2561.method_43470("已同意 ${source.method_5477().string} 的传送请求。"))
                source.method_64398(class_2561.method_43470("${target.method_5477().string} 已同意你的传送请求。"))
            }
            // REQUESTED sends nothing to either player.
            TeleportResultType.REQUESTED -> Unit
            // FAILED informs only the executing player, using the service's reason when present.
            TeleportResultType.FAILED -> target.method_64398(class_2561.method_43470(result.reason ?: "无法处理该请求。"))
        }
    }

    /**
     * Same parameter order as accept; any result other than FAILED, whether TELEPORTED or
     * REQUESTED, is treated as a completed rejection and both players are told.
     */
    private fun reject(target: class_3222, source: class_3222) {
        val result = PlayerTeleportService.rejectRequest(target, source)
        if (result.type == TeleportResultType.FAILED) {
            target.method_64398(class_2561.method_43470(result.reason ?: "无法处理该请求。"))
            return
        }
        // A non-null reason replaces the default confirmation here, unlike the TELEPORTED branch
        // of teleport, which never shows it.
        target.method_64398(class_2561.method_43470(result.reason ?: "已拒绝该传送请求。"))
        source.method_64398(class_2561.method_43470("${target.method_5477().string} 拒绝了你的传送请求。"))
    }

    /**
     * The when covers all four TeleportAccessMode constants with no else, so adding a constant
     * stops this compiling until it gets a label; only modeArgument's confirmations use it.
     */
    private fun describeMode(mode: TeleportAccessMode): String {
        return when (mode) {
            TeleportAccessMode.ALL -> "全部允许"
            TeleportAccessMode.NONE -> "全部拒绝"
            TeleportAccessMode.WHITELIST -> "仅白名单允许"
            TeleportAccessMode.BLACKLIST -> "黑名单拒绝，其余允许"
        }
    }
}
