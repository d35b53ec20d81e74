/*
 * Non-suspending Boolean check that accepts nullable subscription and user info.
 */
package torleza.usecase

import torleza.entity.SubscriptionAndUserInfo

interface CheckIfTranscriptionServiceAvailable {
    operator fun invoke(subscriptionAndUserInfo: SubscriptionAndUserInfo?): Boolean
}
