package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.Serializable

/**
 * Property names are PascalCase so kotlinx serialization matches the JSON keys exactly.
 */
@Serializable
data class SpeechKitLanguageAndTopicDto(
	val ID: String,
	val LanguageDisplayedName: String,
	val TopicName: String
)
