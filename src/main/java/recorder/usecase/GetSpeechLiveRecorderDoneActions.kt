/*
 * Builds the recorder DONE actions and optional speech-to-text minutes with the same checks as the
 * enterprise variant. The difference is on failure: when the current user or the subscription and
 * user info can't be obtained, it returns all three actions with null minutes instead of a reduced
 * list. The transcription service check runs first, then the speech-to-text check, and both only
 * shrink the list.
 */
package recorder.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.usecase.CheckIfSpeechToTextAvailable
import torleza.usecase.CheckIfTranscriptionServiceAvailable
import login.usecase.GetCurrentUser
import recorder.RecorderDoneAction
import util.log.Logger

class GetSpeechLiveRecorderDoneActions(
    private val getCurrentUser: GetCurrentUser,
    private val dictationApi: DictationApi,
    private val checkIfTranscriptionServiceAvailable: CheckIfTranscriptionServiceAvailable,
    private val checkIfSpeechToTextAvailable: CheckIfSpeechToTextAvailable,
    private val logger: Logger
) : GetRecorderDoneActions {

    override suspend fun invoke(dictation: Dictation): GetRecorderDoneActions.Output {
        logger.i("Determining available recorder DONE actions...")

        // always show all the buttons, check for transcriptionServiceAvailable after we get the subscriptionAndUserInfo
        val actions = mutableListOf(
            RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST,
            RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT,
            RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE
        )
        // Set only in the two with-minutes branches below; Enabled and Hidden leave it null.
        var minutes: Int? = null

        // Returns the untouched three-action list, so a missing user still sees every button; the
        // warning is logged after the output is built.
        val user = getCurrentUser() ?: return GetRecorderDoneActions.Output(actions, null).also {
            logger.w("Could not get current user, returning default actions.")
        }
        // A failed API result counts the same as no data and also keeps all three actions.
        val subscriptionAndUserInfo = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull() ?: return GetRecorderDoneActions.Output(actions, null).also {
            logger.w("Could not get subscription and user info, returning default actions.")
        }

        // Reached only when subscription info exists, so this action is removed only on a negative
        // check, not on a lookup failure.
        if (!checkIfTranscriptionServiceAvailable(subscriptionAndUserInfo)) {
            logger.i("Removing ${RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE} action...")
            actions.remove(RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE)
        }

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

        // Enabled with a passing service check gives three actions and null minutes; Hidden with a
        // failing check leaves only SEND_TO_TRANSCRIPTIONIST.
        return GetRecorderDoneActions.Output(actions, minutes)
    }
}
