/*
 * Serializable pair of an endpoint name and its URL, both required strings.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class EndpointConfigurationResponseDto(
    val name: String,
    val url: String,
)
