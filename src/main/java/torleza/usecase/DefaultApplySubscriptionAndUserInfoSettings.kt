/*
 * Copies the signed-in user's subscription details and typist choices from the dictation API into
 * the shared app settings. It finds the current user, requests their subscription and user info,
 * and then writes five setting fields. If either step yields nothing, it returns early and leaves
 * every setting as it was.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.log.Logger

class DefaultApplySubscriptionAndUserInfoSettings constructor(
    private val dictationApi: DictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val logger: Logger,
    private val appSettings: AppSettings,
) : ApplySubscriptionAndUserInfoSettings {
    override suspend fun invoke() {
        logger.i("Applying subscription and user info settings...")

        val user = getCurrentUser() ?: return
        // A result that holds no value ends the call here, so the settings are never partly
        // updated.
        val subscriptionAndUserInfo = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull() ?: return
        appSettings.isNuanceLicenced = subscriptionAndUserInfo.isNuanceLicensed
        appSettings.preferredTypistId = subscriptionAndUserInfo.preferredTypistId
        appSettings.alternativeTypistId = subscriptionAndUserInfo.alternativeTypistId
        appSettings.preferredTypistIsLocked = subscriptionAndUserInfo.isPreferredTypistLocked
        appSettings.alternativeTypistIsLocked = subscriptionAndUserInfo.isAlternativeTypistLocked
    }
}
