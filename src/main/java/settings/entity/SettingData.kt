/*
 * Models a setting's value as a sealed hierarchy, so a when over it can cover every variant
 * without an else branch; BooleanData pairs a value with a nullable lock, and None carries
 * nothing.
 */
package settings.entity

sealed class SettingData {
    data class StringData(val value: String?): SettingData()
    data class IntData(val value: Int) : SettingData()
    data class BooleanData(val value : Boolean, val isLocked : Boolean?): SettingData()
    data class EnumIdData(val id: String) : SettingData()
    data class MultipleChoice(
        val selected: MultipleChoiceOption?,
        val options: List<MultipleChoiceOption>): SettingData()
    object None : SettingData()
    data class FilePath(val value: String): SettingData()
}
