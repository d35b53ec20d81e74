/*
 * Serializable map from integer property type to its ordered suggestion strings.
 */
package valvitro.repository

import kotlinx.serialization.Serializable

@Serializable
data class PropertySuggestions(
  val suggestions: MutableMap<Int, MutableList<String>>
)
