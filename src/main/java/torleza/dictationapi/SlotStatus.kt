/*
 * Maps integer slot state codes from the server to named statuses.
 */
package torleza.dictationapi

enum class SlotStatus(val slotState: Int) {
    UNKNOWN(-1),
    OPEN(0),
    IN_PROGRESS(1),
    COMPLETED(2),
    CLOSED(3),
    CANCELED(4);

    companion object {
        /**
         * Codes with no match, such as 7, fall back to UNKNOWN rather than throwing.
         */
        fun fromId(id: Int) = values().firstOrNull { it.slotState == id } ?: UNKNOWN
    }
}
