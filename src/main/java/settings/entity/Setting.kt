/*
 * Pairs a SettingType with its SettingData value in an immutable data class.
 */
package settings.entity

data class Setting(
    val type: SettingType,
    val data: SettingData
)
