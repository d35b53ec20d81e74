/*
 * Error body in which error is required, while error_description maps to errorDescription and is
 * empty when absent.
 */
package login.identity.speechexecenterprise.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponseDto(val error: String,
                            @SerialName("error_description")
                            val errorDescription: String = "",)
