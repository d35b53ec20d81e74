/*
 * Holds a single required server URL as a kotlinx-serializable settings record.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class DesktopAppSettingsDto(
    val speechRecognitionServerUrl: String,
)
