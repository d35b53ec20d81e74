/*
 * A dictation property: its kind, its typed value, and lock and mandatory flags.
 */
package valvitro.entity

data class DictationProperty(
    val type: DictationPropertyType,
    val data: DictationPropertyData,
    val isLocked: Boolean = false,
    val isMandatory: Boolean = false,
    val title: String? = null
) {
    /**
     * Returns a copy with the new value and leaves the receiver unchanged.
     */
    fun updateData(data: DictationPropertyData): DictationProperty {
        return copy(data = data)
    }
}
