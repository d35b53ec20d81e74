/*
 * Suspending use case invoked with no arguments and returning nothing.
 */
package torleza.usecase

interface ApplySubscriptionAndUserInfoSettings {
    suspend operator fun invoke()
}
