/*
 * Property value holding a string, the text variant of DictationPropertyData.
 */
package valvitro.entity

data class TextData(val value: String) : DictationPropertyData()
