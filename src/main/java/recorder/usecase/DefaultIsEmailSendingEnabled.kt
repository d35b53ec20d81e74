/*
 * Reports whether email sending is on: a current user must exist, the API must return subscription
 * info for that user's id, and both the app setting and the account's flag must be true.
 */
package recorder.usecase

import torleza.dictationapi.DictationApi
import login.usecase.GetCurrentUser
import settings.entity.AppSettings

internal class DefaultIsEmailSendingEnabled(
    private val dictationApi: DictationApi,
    private val appSettings: AppSettings,
    private val getCurrentUser: GetCurrentUser
) : IsEmailSendingEnabled {

    override suspend fun invoke(): Boolean {

        val user = getCurrentUser() ?: return false

        val subscriptionAndUserInfo =
            dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull() ?: return false

        return appSettings.emailSendingEnabled && subscriptionAndUserInfo.emailSendingEnabled

    }
}
