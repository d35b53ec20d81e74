package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Every field is required; decoding fails when either key is missing from the JSON.
 */
@Serializable
data class SpeechKitSrSettingsDto(
	val IsSpeechKitSREnabledForUser: Boolean,
	val SpeechKitSRAllowedLanguageAndTopicItems: List<SpeechKitLanguageAndTopicDto>
)
