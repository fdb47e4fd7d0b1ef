package com.seldatra.mmn.message.ui

/** An entry of the chat's attach panel (camera, photos, files, mail). */
data class ChatBottomItem(val iconRes: Int, val title: String, val onClick: () -> Unit)
