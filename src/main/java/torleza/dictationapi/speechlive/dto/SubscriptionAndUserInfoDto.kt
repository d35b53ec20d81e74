/*
 * Holds subscription and per-user settings, including transcription availability and minutes,
 * feature flags, five custom labels, property options and typist team choices, as one serializable
 * value.
 */
package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires only the first three properties. Each other property falls
 * back to its default when absent, and the nullable ones can still decode as null.
 */
@Serializable
data class SubscriptionAndUserInfoDto(
    val transcriptionServiceEnabled: Boolean,
    val transcriptionServiceAvailableMinutes: Double,
    val sttServiceForUserEnabled: Boolean,
    val correctionPendingEnabled: Boolean = false,
    val isEmailSendingEnabled: Boolean = true,
    val isSRTrialMinutes: Boolean = false,
    val custom1Label: String? = "",
    val custom2Label: String? = "",
    val custom3Label: String? = "",
    val custom4Label: String? = "",
    val custom5Label: String? = "",
    val propOptions: List<UserPropertyOptionDto>? = emptyList(),
    val isNuanceLicensed: Boolean? = false,
    val preferredTypistTeam: String? = "",
    val alternateTypistTeam: String? = "",
    val isPreferredTypistTeamConfiguredByAdmin: Boolean? = false,
    val isAlternateTypistTeamConfiguredByAdmin: Boolean? = false,
)
