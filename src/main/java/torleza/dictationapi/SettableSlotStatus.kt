/*
 * Slot states a client may set, with integer codes differing from SlotStatus (COMPLETED is 1, not
 * 2).
 */
package torleza.dictationapi

enum class SettableSlotStatus(val value: Int) {
    OPEN(0), COMPLETED(1), CANCELED(2)
}
