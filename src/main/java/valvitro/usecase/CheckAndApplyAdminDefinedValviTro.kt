/*
 * Suspending contract that takes no arguments and returns no value.
 */
package valvitro.usecase

interface CheckAndApplyAdminDefinedValviTro {
    suspend operator fun invoke()
}
