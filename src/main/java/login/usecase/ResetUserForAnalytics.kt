/*
 * Contract for clearing the analytics identity, with no input or result.
 */
package login.usecase

interface ResetUserForAnalytics {
    suspend operator fun invoke()
}
