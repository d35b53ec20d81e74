/*
 * Property value holding a Priority level rather than its raw number.
 */
package valvitro.entity

data class PriorityData(val value: Priority) : DictationPropertyData()
