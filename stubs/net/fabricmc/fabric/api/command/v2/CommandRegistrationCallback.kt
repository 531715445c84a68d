// Stand-in for Fabric API's CommandRegistrationCallback (net.fabricmc.fabric.api.command.v2): the
// host fires EVENT with its dispatcher, and each registered callback adds its commands to it.
package net.fabricmc.fabric.api.command.v2

import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2168

fun interface CommandRegistrationCallback {
    /**
     * The host has no registries and no environment of its own to hand in, so the last two are
     * whatever it passes (null); the mod ignores both.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>, registryAccess: Any?, environment: Any?)

    companion object {
        val EVENT: Event<CommandRegistrationCallback> = Event { callbacks ->
            CommandRegistrationCallback { dispatcher, registryAccess, environment ->
                callbacks.forEach { it.register(dispatcher, registryAccess, environment) }
            }
        }
    }
}
