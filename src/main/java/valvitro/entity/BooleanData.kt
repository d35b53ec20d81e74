/*
 * Property value holding a true/false flag, one of the DictationPropertyData variants.
 */
package valvitro.entity

data class BooleanData(val value: Boolean) : DictationPropertyData()
