/*
 * Holds one language-and-topic entry, which kotlinx.serialization maps to and from the capitalized
 * JSON keys named in each SerialName.
 */
package torleza.dictationapi.speechExecEnterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any of the three keys is absent.
 */
@Serializable
data class SpeechKitLanguageAndTopicDto(
	@SerialName("ID")
	val id: String,
	@SerialName("LanguageDisplayedName")
	val languageDisplayedName: String,
	@SerialName("TopicName")
	val topicName: String
)
