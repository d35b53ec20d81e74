/*
 * Decides whether speech-to-text dictations may go straight into the correction-pending flow. A
 * local feature flag is checked first. Only when that flag is on does the code fetch the current
 * user's subscription and user info and return its correction-pending flag.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import login.usecase.GetCurrentUser
import util.config.FeatureFlagsConfig
import util.log.Logger

class DefaultCheckIfDirectAssignmentForSpeechToTextEnabled constructor(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val featureFlagsConfig: FeatureFlagsConfig,
    private val logger: Logger,
) : CheckIfDirectAssignmentForSpeechToTextEnabled {

    override suspend operator fun invoke(): Boolean {
        return when (featureFlagsConfig.isDirectAssignmentForSpeechToTextEnabled) {
            false -> {
                logger.i("Direct assignment for STT disabled via app config!")
                false
            }
            true -> {
                logger.i("Checking if correction pending flow enabled for STT")
                // A null user and a result with no value are each logged as a warning and answered
                // with false, so the caller never receives an error.
                getCurrentUser()?.let { user ->
                    dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull()?.let { userInfo ->
                        userInfo.sttCorrectionPendingFlowEnabled
                    } ?: run {
                        logger.w("Could not get subscription and user info, returning false.")
                        false
                    }
                } ?: run {
                    logger.w("Could not check for current user, returning false.")
                    false
                }
            }
        }
    }
}
