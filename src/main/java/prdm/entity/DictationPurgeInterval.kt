/*
 * Defines the dictation purge choices, each with a display label. toDays maps a choice to a day
 * count, and fromString turns a stored label back into a choice.
 */
package prdm.entity

enum class DictationPurgeInterval(val interval: String) {
    DELETE_AFTER_SENDING("Delete after sending"),
    TIME_1DAY("1 day"),
    TIME_3DAYS("3 days"),
    TIME_15DAYS("15 days"),
    TIME_30DAYS("30 days"),
    NEVER("Never");

    fun toDays(): Int {
        return when (this) {
            DELETE_AFTER_SENDING -> 0
            TIME_1DAY -> 1
            TIME_3DAYS -> 3
            TIME_15DAYS -> 15
            TIME_30DAYS -> 30
            // Both NEVER and DELETE_AFTER_SENDING give 0 days.
            NEVER -> 0
        }
    }


    companion object {
        fun fromString(value: String?): DictationPurgeInterval {
            // The label must match exactly, and a null or unknown value falls back to TIME_15DAYS.
            return entries.firstOrNull { it.interval == value } ?: TIME_15DAYS
        }
    }
}
