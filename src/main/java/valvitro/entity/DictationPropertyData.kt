/*
 * Sealed base of typed property values, so a when over its subclasses can skip else.
 */
package valvitro.entity

sealed class DictationPropertyData
