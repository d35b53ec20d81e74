/*
 * Narrows the full offline recognition language list to those the current user's subscription
 * allows. It finds the user, fetches subscription info from the dictation API by user id, then
 * filters the default list. No user or a non-success response gives an empty list.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.SpeechRecognitionLanguage
import torleza.entity.SubscriptionAndUserInfo
import login.usecase.GetCurrentUser
import util.Success

/**
 * The list of languages that the current user is allowed to use.
 */
class SpeechExecEnterpriseGetSupportedOfflineSpeechRecognitionLanguages(
    private val dictationApi: DictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val getSupportedOfflineSpeechRecognitionLanguages: DefaultGetSupportedOfflineSpeechRecognitionLanguages
): GetSupportedOfflineSpeechRecognitionLanguages {
    override suspend fun invoke(): List<SpeechRecognitionLanguage> {
        val user = getCurrentUser() ?: return emptyList()
        val either = dictationApi.getSubscriptionAndUserInfo(user.id)
        if (either !is Success<*>) return emptyList()
        val subInfo = either.value as SubscriptionAndUserInfo
        val allLanguages = getSupportedOfflineSpeechRecognitionLanguages()
        // Keeps the default list's order and matches by exact language code.
        return allLanguages.filter { it.languageCode in subInfo.preferredLanguageCodes }
    }
}
