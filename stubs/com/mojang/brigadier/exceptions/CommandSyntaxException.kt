// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): an unknown or
// incomplete command, or a value an argument can't take; the host tells the player its message.
package com.mojang.brigadier.exceptions

import com.mojang.brigadier.Message

class CommandSyntaxException(message: Message) : Exception(message.string)
