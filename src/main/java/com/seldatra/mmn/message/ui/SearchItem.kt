package com.seldatra.mmn.message.ui

/**
 * A row of the chat search lists: a conversation or a contact (with avatar), or a section title
 * (Divider). extra is JSON {TYPE: ItemType value, KEY_VALUE: conversation id or e-mail}.
 */
data class SearchItem(val title: String,
                      val subTitle: String? = null,
                      val viewType: SearchItemAdapter.ViewType = SearchItemAdapter.ViewType.SearchItem,
                      val avatar: Avatar? = null,
                      val extra: String? = null) {

    data class Avatar(val email: String, val title: String, val avatarUrl: String?)

    enum class ItemType(val value: Int) { CONVERSAITON(1), CONTACT(2) }

    companion object {
        const val TYPE = "type"
        const val KEY_VALUE = "value"
        const val EMAIL = KEY_VALUE

        val typeKey: String
            get() = TYPE

        val idKey: String
            get() = KEY_VALUE
    }
}
