// Stand-in for Minecraft's chat text (the host), under the intermediary names the mod uses:
// class_2561 text, class_5250 mutable text, class_124 formatting, class_2558 click and class_2568
// hover events. The plain-text host shows no colour, emphasis or hover, so those are taken and
// dropped; click-to-run commands are kept so the host can print them.
package net.minecraft

import com.mojang.brigadier.Message

interface class_2561 : Message {
    companion object {
        /** A literal text. */
        fun method_43470(text: String): class_5250 = class_5250(text)
    }
}

class class_5250(val literal: String) : class_2561 {
    val siblings = mutableListOf<class_2561>()

    var style = Style()
        private set

    /** The whole text: this part, then every appended part. */
    override val string: String
        get() = literal + siblings.joinToString("") { it.string }

    /** Appends [text] to this text and returns this text. */
    fun method_10852(text: class_2561): class_5250 {
        siblings += text
        return this
    }

    fun method_27692(formatting: class_124): class_5250 = this

    fun method_27695(vararg formattings: class_124): class_5250 = this

    fun method_27694(styleUpdater: (Style) -> Style): class_5250 {
        style = styleUpdater(style)
        return this
    }
}

class Style(val clickEvent: class_2558? = null) {
    fun method_10977(color: class_124): Style = this

    fun method_10982(bold: Boolean): Style = this

    fun method_10958(clickEvent: class_2558): Style = Style(clickEvent)

    fun method_10949(hoverEvent: class_2568): Style = this
}

interface class_2558 {
    /** Runs [command] as the player who clicks. */
    class class_10609(val command: String) : class_2558
}

interface class_2568 {
    /** Shows [value] on mouse-over. */
    class class_10613(val value: class_2561) : class_2568
}

enum class class_124 {
    field_1054,
    field_1060,
    field_1061,
    field_1063,
    field_1065,
    field_1067,
    field_1068,
    field_1075,
    field_1076,
    field_1080,
}
