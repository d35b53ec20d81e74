/*
 * Property value holding a UTC time in milliseconds plus a user-editing flag.
 */
package valvitro.entity

data class MillisecondsUtcData(
        val value: Long,
        val userEditable: Boolean
) : DictationPropertyData()
