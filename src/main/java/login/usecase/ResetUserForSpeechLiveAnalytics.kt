package login.usecase

import util.analytics.Analytics2
import util.analytics.SeldevelClient

/**
 * Clears the identity in both Seldevel and Analytics2, mirroring the identify step.
 */
class ResetUserForSpeechLiveAnalytics(
    private val seldevelClient: SeldevelClient,
    private val analytics2: Analytics2
) : ResetUserForAnalytics {

    override suspend operator fun invoke() {
        seldevelClient.reset()
        analytics2.resetUser()
    }
}
