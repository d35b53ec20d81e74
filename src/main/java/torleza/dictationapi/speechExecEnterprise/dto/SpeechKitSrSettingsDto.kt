/*
 * Carries whether SpeechKit SR is enabled for the user and the allowed entries, each decoded as a
 * SpeechKitLanguageAndTopicDto.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both properties are required, so decoding fails if either key is absent.
 */
@Serializable
data class SpeechKitSrSettingsDto(
	@SerialName("IsSpeechKitSREnabledForUser")
	val isSpeechKitSREnabledForUser: Boolean,
	@SerialName("SpeechKitSRAllowedLanguageAndTopicItems")
	val speechKitSRAllowedLanguageAndTopicItems: List<SpeechKitLanguageAndTopicDto>
)
