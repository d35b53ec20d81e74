/*
 * Reports whether the transcription service is on, treating a null info object or a null or false
 * flag as off.
 */
package torleza.usecase

import torleza.entity.SubscriptionAndUserInfo
import util.log.Logger

class DefaultCheckIfTranscriptionServiceAvailable(
    private val logger: Logger
) : CheckIfTranscriptionServiceAvailable {


    override fun invoke(subscriptionAndUserInfo: SubscriptionAndUserInfo?): Boolean {
        if(subscriptionAndUserInfo?.transcriptionServiceEnabled != true) {
            logger.i("Transcription service is disabled.")
            return false
        }
        return true
    }
}
