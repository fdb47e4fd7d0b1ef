package me.belrora.yoc.account.ui.email

/**
 * One row of a settings list: its title and value, how it is drawn, whether a warning dot shows,
 * an optional icon, and what a tap does (given the row's value, else its title).
 */
data class SettingsItem(
    val title: String?,
    val subtitle: String?,
    val type: SettingsItemType,
    val showRedDot: Boolean,
    val icon: Int? = null,
    val onClick: ((String?) -> Unit)?
)
