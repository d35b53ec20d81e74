/*
 * Works out which recorder DONE actions to offer for a dictation, along with an optional count of
 * speech-to-text minutes. It starts from all three actions. If the current user or the
 * subscription and user info can't be fetched, it returns only the transcriptionist action.
 * Otherwise it drops the transcription service action when that check fails, and drops the
 * speech-to-text action when that check reports Hidden.
 */
package recorder.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.usecase.CheckIfSpeechToTextAvailable
import torleza.usecase.CheckIfTranscriptionServiceAvailable
import login.usecase.GetCurrentUser
import recorder.RecorderDoneAction
import util.log.Logger

class GetSpeechExecEnterpriseRecorderDoneActions(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val checkIfTranscriptionServiceAvailable: CheckIfTranscriptionServiceAvailable,
    private val checkIfSpeechToTextAvailable: CheckIfSpeechToTextAvailable,
    private val logger: Logger
) : GetRecorderDoneActions {

    override suspend fun invoke(dictation: Dictation): GetRecorderDoneActions.Output {
        logger.i("Determining available recorder DONE actions...")

        // Read only by the two early returns, so a missing user or a failed lookup leaves one
        // button instead of three.
        val fallbackActions = listOf(RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST)
        // always show all the buttons, check for transcriptionServiceAvailable after we get the subscriptionAndUserInfo
        val actions = mutableListOf(
            RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST,
            RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT,
            RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE
        )
        // Stays null unless the speech-to-text check reports a with-minutes state; for example,
        // EnabledWithMinutes carrying 15 yields Output(actions, 15).
        var minutes: Int? = null

        val user = getCurrentUser() ?: return fallbackActions.let {
            logger.w("Could not get current user, returning fallback actions.")
            GetRecorderDoneActions.Output(it, null)
        }
        // getOrNull turns a failed result into null, so an API error takes the same fallback path
        // as a missing user; the dictation argument is never read.
        val subscriptionAndUserInfo = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull() ?: return fallbackActions.let {
            logger.w("Could not get subscription and user info, returning fallback actions.")
            GetRecorderDoneActions.Output(it, null)
        }

        if (!checkIfTranscriptionServiceAvailable(subscriptionAndUserInfo)) {
            logger.i("Removing ${RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE} action...")
            actions.remove(RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE)
        }

        // Both with-minutes states keep the speech-to-text action and only record minutes; Hidden
        // is the sole branch that removes it.
        when (val speechToTextOutput = checkIfSpeechToTextAvailable(user)) {
            is CheckIfSpeechToTextAvailable.Output.EnabledWithMinutes -> {
                logger.i("Adding SR action with minutes...")
                minutes = speechToTextOutput.minutes
            }
            is CheckIfSpeechToTextAvailable.Output.DisabledWithMinutes -> {
                logger.i("Adding SR action with minutes...")
                minutes = speechToTextOutput.minutes
            }
            is CheckIfSpeechToTextAvailable.Output.Hidden -> {
                logger.i("Removing SR action...")
                actions.remove(RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT)
            }
            is CheckIfSpeechToTextAvailable.Output.Enabled -> {
                logger.i("Adding SR action...")
            }
        }

        return GetRecorderDoneActions.Output(actions, minutes)
    }
}
