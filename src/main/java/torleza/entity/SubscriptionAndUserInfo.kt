/*
 * Holds one immutable snapshot of transcription and speech-to-text feature flags, remaining
 * minutes, language codes, five custom labels, property options and typist settings. As a data
 * class, it compares by value.
 */
package torleza.entity

/**
 * All nineteen fields are required constructor arguments with no defaults, so adding one breaks
 * every construction site.
 */
data class SubscriptionAndUserInfo(
    val transcriptionServiceEnabled: Boolean,
    val transcriptionServiceAvailableMinutes: Double,
    val sttForUserEnabled: Boolean,
    val preferredLanguageCodes: List<String>,
    val isMultiSpeakerTranscriptionEnabled: Boolean,
    val sttCorrectionPendingFlowEnabled: Boolean,
    val emailSendingEnabled: Boolean,
    val isSRTrialMinutes: Boolean,
    val custom1Label: String,
    val custom2Label: String,
    val custom3Label: String,
    val custom4Label: String,
    val custom5Label: String,
    val userPropertyOptions: List<Map<Int, List<String>>>,
    val isNuanceLicensed: Boolean,
    val preferredTypistId: String,
    val alternativeTypistId: String,
    val isPreferredTypistLocked: Boolean,
    val isAlternativeTypistLocked: Boolean
)
