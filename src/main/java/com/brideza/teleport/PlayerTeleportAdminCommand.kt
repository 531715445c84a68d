/*
 * Builds the ptadmin command tree with Brigadier and hooks it into Fabric's command registration,
 * with one permission check at the root covering every branch. Running ptadmin alone prints the
 * current settings, reload re-reads the configuration, set routes each setting name to a
 * PlayerTeleportConfigManager setter, and player <target> reset clears one player's rules. The set
 * branches come from three builders of one shape: a literal named after the setting, a value
 * argument, and an executor that calls the setter and echoes name = value.
 */
package com.brideza.teleport

import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_12099
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222

object PlayerTeleportAdminCommand {
    fun register() {
        // The tree is built inside the callback, so it is added whenever Fabric fires command
        // registration, not at the moment register() runs.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("ptadmin")
                    .requires { source -> source.method_75037().hasPermission(class_12099.field_63211) }
                    .executes { context ->
                        sendOverview(context.source)
                        // Brigadier takes the returned int as the command's result, and every
                        // executor here returns 1 after it runs.
                        1
                    }
                    .then(
                        class_2170.method_9247("reload").executes { context ->
                            PlayerTeleportConfigManager.load()
                            // If load() throws, this line is never reached and no confirmation is
                            // sent.
                            context.source.method_9226({ class_2561.method_43470("PlayerTeleport 配置已重载。") }, true)
                            1
                        }
                    )
                    .then(
                        class_2170.method_9247("set")
                            .then(boolSetting("enabled") { value -> PlayerTeleportConfigManager.setEnabled(value) })
                            .then(boolSetting("allowCrossDimension") { value -> PlayerTeleportConfigManager.setAllowCrossDimension(value) })
                            .then(boolSetting("allowRandom") { value -> PlayerTeleportConfigManager.setAllowRandom(value) })
                            .then(boolSetting("requireTargetApproval") { value -> PlayerTeleportConfigManager.setRequireTargetApproval(value) })
                            .then(boolSetting("allowSameTeamBypassRules") { value -> PlayerTeleportConfigManager.setAllowSameTeamBypassRules(value) })
                            .then(boolSetting("sameTeamOnly") { value -> PlayerTeleportConfigManager.setSameTeamOnly(value) })
                            .then(intSetting("pageSize", 4, 20) { value -> PlayerTeleportConfigManager.setPageSize(value) })
                            .then(intSetting("requestTimeoutSeconds", 5, 120) { value -> PlayerTeleportConfigManager.setRequestTimeoutSeconds(value) })
                            .then(intSetting("cooldownSeconds", 0, 300) { value -> PlayerTeleportConfigManager.setCooldownSeconds(value) })
                            .then(modeSetting("defaultOutgoing") { value -> PlayerTeleportConfigManager.setDefaultOutgoingMode(value) })
                            .then(modeSetting("defaultIncoming") { value -> PlayerTeleportConfigManager.setDefaultIncomingMode(value) })
                    )
                    .then(
                        class_2170.method_9247("player")
                            .then(
                                class_2170.method_9244("target", class_2186.method_9305()).then(
                                    class_2170.method_9247("reset").executes { context ->
                                        val target: class_3222 = class_2186.method_9315(context, "target")
                                        // The player comes from the argument node named target, so
                                        // that name must match the one given to method_9244 above;
                                        // resetPlayer is keyed by the player's method_5667 value.
                                        PlayerTeleportConfigManager.resetPlayer(target.method_5667())
                                        context.source.method_9226({ class_2561.method_43470("已重置 ${target.method_5477().string} 的传送规则。") }, true)
                                        1
                                    }
                                )
                            )
                    )
            )
        }
    }

    private fun sendOverview(source: class_2168) {
        // Read into a local once, so all five message suppliers below report fields of the same
        // config object.
        val config = PlayerTeleportConfigManager.config
        source.method_9226({ class_2561.method_43470("enabled=${config.enabled}, crossDimension=${config.allowCrossDimension}, random=${config.allowRandom}") }, false)
        source.method_9226({ class_2561.method_43470("requireApproval=${config.requireTargetApproval}, requestTimeoutSeconds=${config.requestTimeoutSeconds}") }, false)
        source.method_9226({ class_2561.method_43470("sameTeamBypass=${config.allowSameTeamBypassRules}, sameTeamOnly=${config.sameTeamOnly}") }, false)
        source.method_9226({ class_2561.method_43470("pageSize=${config.pageSize}, cooldownSeconds=${config.cooldownSeconds}") }, false)
        source.method_9226({ class_2561.method_43470("defaultOutgoing=${config.defaultOutgoingMode}, defaultIncoming=${config.defaultIncomingMode}") }, false)
    }

    /**
     * BoolArgumentType rejects any word other than true or false before the executor runs, so the
     * setter only ever gets a parsed Boolean.
     */
    private fun boolSetting(name: String, setter: (Boolean) -> Unit): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247(name).then(
            class_2170.method_9244("value", BoolArgumentType.bool()).executes { context ->
                val value = BoolArgumentType.getBool(context, "value")
                // The setter changes the live value, and PlayerTeleportConfigManager writes it to
                // the file.
                setter(value)
                context.source.method_9226({ class_2561.method_43470("$name = $value") }, true)
                1
            }
        )

    /**
     * IntegerArgumentType checks min and max while parsing, so set pageSize 25 fails against the 4
     * to 20 bounds given above and the setter is never called.
     */
    private fun intSetting(name: String, min: Int, max: Int, setter: (Int) -> Unit): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247(name).then(
            class_2170.method_9244("value", IntegerArgumentType.integer(min, max)).executes { context ->
                val value = IntegerArgumentType.getInteger(context, "value")
                setter(value)
                context.source.method_9226({ class_2561.method_43470("$name = $value") }, true)
                1
            }
        )

    /**
     * The argument here is a free single word, not a typed value, so which inputs are accepted is
     * up to TeleportAccessMode.fromName, not Brigadier.
     */
    private fun modeSetting(name: String, setter: (TeleportAccessMode) -> Unit): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247(name).then(
            class_2170.method_9244("value", StringArgumentType.word())
                .suggests { _, builder ->
                    TeleportAccessMode.entries.forEach { mode -> builder.suggest(mode.name.lowercase()) }
                    // These suggestions list each mode in lowercase for tab completion; they do
                    // not limit what can be typed.
                    builder.buildFuture()
                }
                .executes { context ->
                    val mode = TeleportAccessMode.fromName(StringArgumentType.getString(context, "value"))
                    setter(mode)
                    // The reply shows the lowercased name of the mode fromName returned, not the
                    // raw input, so the sender sees which mode was actually applied.
                    context.source.method_9226({ class_2561.method_43470("$name = ${mode.name.lowercase()}") }, true)
                    1
                }
        )
}
