/*
 * Decides how speech to text is offered to a user by combining the app settings with the
 * subscription and credit info fetched from the dictation API. The checks run in a fixed order and
 * the first one that matches returns: missing subscription info, app switch off, account and
 * licence flag both off, missing credit info, paid package, and then remaining trial minutes. The
 * result is Enabled, Hidden, EnabledWithMinutes or DisabledWithMinutes.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import login.entity.User
import settings.entity.AppSettings
import util.log.Logger

/**
 * Checks if speech to text is available for the user.
 */
class DefaultCheckIfSpeechToTextAvailable(
    private val logger: Logger,
    private val appSettings: AppSettings,
    private val dictationApi: DictationApi
) : CheckIfSpeechToTextAvailable {

    override suspend operator fun invoke(user: User): CheckIfSpeechToTextAvailable.Output {
        /*
            When the subscription info or the credit info is missing, Speech to Text is reported as enabled.
         */
        val subscriptionAndUserInfo = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull()
        if(subscriptionAndUserInfo == null) {
            logger.i("Subscription and user info is null, returning enabled.")
            return CheckIfSpeechToTextAvailable.Output.Enabled
        }
        // The app-wide switch is checked only after the subscription lookup succeeds, so a failed
        // lookup returns Enabled even when this switch is off.
        if(!appSettings.enableSpeechToText) {
            logger.i("SR has not been enabled for this user.")
            return CheckIfSpeechToTextAvailable.Output.Hidden
        }
        // sttForUserEnabled is SR is enabled or disabled on the account.
        if(!subscriptionAndUserInfo.sttForUserEnabled && !appSettings.isNuanceLicenced) {
            logger.i("SR has not been enabled for this user.")
            return CheckIfSpeechToTextAvailable.Output.Hidden
        }
        // Credit info is fetched only for users who passed the visibility checks above.
        val userCreditInfo = dictationApi.getUserCreditInfo(user.id).getOrNull()
        if(userCreditInfo == null) {
            logger.i("User credit info is null, returning enabled.")
            return CheckIfSpeechToTextAvailable.Output.Enabled
        }
        if(!subscriptionAndUserInfo.isSRTrialMinutes) {
            logger.i("User has a SR package")
            // User already has a SR package.
            return CheckIfSpeechToTextAvailable.Output.Enabled
        }
        // If the credits are fractional, toInt truncates the result, e.g. 30.0 - 12.5 = 17.5
        // becomes 17.
        val minutesLeft =  (userCreditInfo.maxFreeCredit - userCreditInfo.usedFreeCredit).toInt()
        // Used credit equal to or above the maximum gives zero or a negative value, which falls
        // through to DisabledWithMinutes with 0.
        if(minutesLeft > 0) {
            logger.i("User has SR minutes.")
            return CheckIfSpeechToTextAvailable.Output.EnabledWithMinutes(minutes = minutesLeft)
        }
        logger.i("User does not have SR minutes.")
        return CheckIfSpeechToTextAvailable.Output.DisabledWithMinutes(minutes = 0)
    }
}
