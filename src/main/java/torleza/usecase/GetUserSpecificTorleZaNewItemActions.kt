/*
 * Builds the new-item actions offered in the dictation list, plus optional speech-to-text minutes.
 * Dictation is always included. Speech-to-text is added when subscription info cannot be fetched,
 * or otherwise according to the availability check. After a successful subscription lookup,
 * speech-to-text is dropped again when the Nuance licence flag is set.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.TorleZaNewItemAction
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.log.Logger

class GetUserSpecificTorleZaNewItemActions(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val checkIfSpeechToTextAvailable: CheckIfSpeechToTextAvailable,
    private val appSettings: AppSettings,
    private val logger: Logger,
) : GetTorleZaNewItemActions {

    override suspend fun invoke(): GetTorleZaNewItemActions.Output {
        logger.i("Determining available dictation list new item actions...")
        // Dictation is the baseline action returned on every path.
        val actions = mutableListOf<TorleZaNewItemAction>(TorleZaNewItemAction.DICTATION)

        val user = getCurrentUser()
        if (user == null) {
            // A missing user yields only dictation, with no minutes.
            logger.w("Could not get current user, returning default actions.")
            return GetTorleZaNewItemActions.Output(
                actions = actions,
                minutes = null,
            )
        }

        // The fetched value is only null-checked; a failed result becomes null through getOrNull.
        val subscriptionId = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull()
        if (subscriptionId == null) {
            logger.w("Could not get subscription and user info, returning default actions.")
            // On lookup failure speech-to-text is still offered, and the Nuance licence check
            // below is never reached.
            actions.add(TorleZaNewItemAction.SPEECH_TO_TEXT)
            return GetTorleZaNewItemActions.Output(
                actions = actions,
                minutes = null,
            )
        }

        // Stays null unless a with-minutes outcome sets it.
        var minutesAvailableForSpeechToText: Int? = null

        // Hidden adds nothing; both with-minutes outcomes add the action and record minutes, so
        // enabled and disabled are treated alike here; Enabled adds the action without minutes.
        when (val resultFromCheckingIfSpeechToTextAvailable = checkIfSpeechToTextAvailable(user)) {
            is CheckIfSpeechToTextAvailable.Output.Hidden -> {
                logger.i("Not adding SR action...")
            }

            is CheckIfSpeechToTextAvailable.Output.EnabledWithMinutes -> {
                logger.i("Adding SR action with minutes...")
                actions.add(TorleZaNewItemAction.SPEECH_TO_TEXT)
                minutesAvailableForSpeechToText = resultFromCheckingIfSpeechToTextAvailable.minutes
            }

            is CheckIfSpeechToTextAvailable.Output.DisabledWithMinutes -> {
                logger.i("Adding SR action with minutes...")
                actions.add(TorleZaNewItemAction.SPEECH_TO_TEXT)
                minutesAvailableForSpeechToText = resultFromCheckingIfSpeechToTextAvailable.minutes
            }

            is CheckIfSpeechToTextAvailable.Output.Enabled -> {
                logger.i("Adding SR action...")
                actions.add(TorleZaNewItemAction.SPEECH_TO_TEXT)
            }
        }

        // Removal happens after the minutes were recorded, so the output can carry minutes while
        // the action itself is absent.
        if (appSettings.isNuanceLicenced) {
            actions.remove(TorleZaNewItemAction.SPEECH_TO_TEXT)
        }

        return GetTorleZaNewItemActions.Output(
            actions = actions,
            minutes = minutesAvailableForSpeechToText,
        )
    }
}
