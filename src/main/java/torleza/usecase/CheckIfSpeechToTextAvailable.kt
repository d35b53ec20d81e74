/*
 * Suspending per-user check with four outcomes: hidden, enabled, or enabled or disabled with a
 * minutes count.
 */
package torleza.usecase

import login.entity.User

interface CheckIfSpeechToTextAvailable {

    sealed class Output {
        data object Hidden : Output()
        data object Enabled : Output()
        data class EnabledWithMinutes internal constructor(internal val minutes: Int) : Output()
        data class DisabledWithMinutes internal constructor(internal val minutes: Int) : Output()
    }

    suspend operator fun invoke(user: User): Output
}
