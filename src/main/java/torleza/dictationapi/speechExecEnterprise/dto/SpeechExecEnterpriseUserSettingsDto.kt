package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Property names match the JSON keys exactly, so renaming one changes the wire format. A payload
 * without SpeechKitSRSettings decodes to null.
 */
@Serializable
data class SpeechExecEnterpriseUserSettingsDto(
    val IsNdevSrEnabled: Boolean,
    val PreferredNdevLanguageCodes: String,
    val SupportedNdevLanguageCodes: String,
    val IsTranscriptionServiceEnabled: Boolean,
    val IsMultiSpeakerTranscriptionEnabled: Boolean,
    val SpeechKitSRSettings: SpeechKitSrSettingsDto? = null,
)
