package me.belrora.yoc.account.ui.email

/**
 * One row of the environment page: a name, its value, and the colour of the row's marker (0 lets
 * a "true"/"false" value choose green or red).
 */
data class BuildConfigPOJO(val title: String, val value: String, val color: Int = 0)
