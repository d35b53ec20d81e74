/*
 * Serializable wrapper that holds a list of endpoint entries under one endpoints field.
 */
package login.identity.speechlive.dto

import kotlinx.serialization.Serializable

@Serializable
data class EndpointConfigurationListResponseDto(val endpoints: List<EndpointConfigurationResponseDto>)
