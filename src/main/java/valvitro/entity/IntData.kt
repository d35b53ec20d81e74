/*
 * Property value holding a plain integer, one of the DictationPropertyData variants.
 */
package valvitro.entity

data class IntData(val value: Int) : DictationPropertyData()
