/*
 * Saves the current user's preferred or alternative typist, first through the dictation API and
 * then in local app settings. It returns false when there is no user or the first API call fails.
 * A preferred choice can also clear the stored alternative, both remotely and locally.
 */
package settings.usecase

import torleza.dictationapi.DictationApi
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.Failure
import util.log.Logger

class DefaultSetSelectedTypist(
    private val dictationApi: DictationApi,
    private val getCurrentUser: GetCurrentUser,
    private val appSettings: AppSettings,
    private val logger: Logger,
) : SetSelectedTypist {

    override suspend fun invoke(typistId: String, isAlternative: Boolean): Boolean {
        // With no user, nothing is sent to the API or written locally.
        val user = getCurrentUser() ?: return false
        val result = dictationApi.setPreferredAlternativeTypist(
            userId = user.id,
            typistId = typistId,
            isAlternative = isAlternative
        )
        // Local settings are written only after the remote change succeeds, so a failed call
        // leaves both values as they were.
        if (result is Failure) {
            logger.e("Failed to set preferred typist with error ${result.error}")
            return false
        }

        if (isAlternative) {
            appSettings.alternativeTypistId = typistId
        } else {
            appSettings.preferredTypistId = typistId

            // case 1: unselect a typist (defaultTypist is empty) and we have an alternativeTypist,
            //         also set the alternative field to empty
            // case 2: selected default typist is the same as the alternativeTypist,
            //         so also set the alternative typist id empty

            val alternativeTypistId = appSettings.alternativeTypistId
            // An empty preferred typist with a stored alternative also sends the empty id as the
            // alternative.
            if (typistId.isEmpty() && !alternativeTypistId.isNullOrEmpty()) {
                dictationApi.setPreferredAlternativeTypist(
                    userId = user.id,
                    typistId = typistId,
                    isAlternative = true,
                )
                appSettings.alternativeTypistId = ""
            } else if (typistId == appSettings.alternativeTypistId) {
                // An empty preferred typist whose stored alternative is "" also reaches this
                // branch, because "" equals "", and clears the alternative again. A preferred "t1"
                // with alternative "t1" clears the alternative.
                dictationApi.setPreferredAlternativeTypist(
                    userId = user.id,
                    typistId = "",
                    isAlternative = true,
                )
                appSettings.alternativeTypistId = ""
            }
        }
        // True once the first call succeeds, whatever the clearing calls return.
        return true
    }
}
