package com.seldatra.mmn.message.model

/** The emojis of the chat's emoji panel: faces, hands and a few common symbols. */
object Emojis {
    private val ranges = listOf(0x1F600..0x1F637, 0x1F44A..0x1F450, 0x2764..0x2764, 0x1F389..0x1F389, 0x1F44D..0x1F44E)

    @JvmStatic
    fun all(): List<String> = ranges.flatMap { it.toList() }.distinct().map { String(Character.toChars(it)) }
}
