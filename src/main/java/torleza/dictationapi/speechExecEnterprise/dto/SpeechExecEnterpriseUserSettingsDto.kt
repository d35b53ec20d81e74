/*
 * Maps a settings object with PascalCase keys onto Kotlin properties through SerialName; every
 * field is required except the speech kit settings, which become null when the key is absent.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both language code fields are single strings, so any list inside them is left unparsed here.
 */
@Serializable
data class SpeechExecEnterpriseUserSettingsDto(
    @SerialName("IsNdevSrEnabled")
    val isNdevSrEnabled: Boolean,
    @SerialName("PreferredNdevLanguageCodes")
    val preferredNdevLanguageCodes: String,
    @SerialName("SupportedNdevLanguageCodes")
    val supportedNdevLanguageCodes: String,
    @SerialName("IsTranscriptionServiceEnabled")
    val isTranscriptionServiceEnabled: Boolean,
    @SerialName("IsMultiSpeakerTranscriptionEnabled")
    val isMultiSpeakerTranscriptionEnabled: Boolean,
    @SerialName("SpeechKitSRSettings")
    val speechKitSRSettings: SpeechKitSrSettingsDto? = null,
)
