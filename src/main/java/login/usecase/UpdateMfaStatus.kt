/*
 * A suspending use case that switches multi-factor authentication for a user on or off, returning
 * Success or a wrapped network ApiError.
 */
package login.usecase

import login.entity.User

internal interface UpdateMfaStatus {
    suspend operator fun invoke(
        user: User,
        enableMfa: Boolean,
        identityProviderAccessToken: String
    ): Output

    sealed class Output {
        object Success : Output()
        data class ApiError(val error: util.network.ApiError) : Output()
    }
}
