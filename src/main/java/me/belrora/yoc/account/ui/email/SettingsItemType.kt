package me.belrora.yoc.account.ui.email

/**
 * How a settings row is drawn: a gap, the profile row, a centred action (singleBlue, Logout), the
 * version line, or a plain row with title and value.
 */
enum class SettingsItemType {
    Divider, SettingMultipleWithBottomLine, Notifications, AttachmentDownload, PrivacyPolicy, Logout, VersionText,
    Avatar, Company, Cloud, EmailAccount, singleBlue, Settings, Invitation, Feedback, RateUs
}
