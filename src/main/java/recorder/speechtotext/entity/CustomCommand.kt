/*
 * Holds one user-defined command: spoken phrase, replacement text, language, active flag.
 */
package recorder.speechtotext.entity

data class CustomCommand(
    val active: Boolean,
    val commandId: String?,
    val languageCode: String,
    val command: String,
    val replacement: String,
)
