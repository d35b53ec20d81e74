package recorder

import recorder.speechtotext.SpeechToTextService
import util.audio.AudioFileRecorder

/**
 * Maps each recognition service state to recorder and view updates; from is consulted only for
 * CONNECTED.
 */
private suspend fun SpeechToTextRecorderPresenter.onRecognitionStateChanged1(
    to: SpeechToTextService.State,
    from: SpeechToTextService.State
) {
    when (to) {
        SpeechToTextService.State.DISCONNECTED -> {
            // Losing the connection mid-recording stops capture; the indicator stays until the
            // stop completes.
            if (recorder.isRecording()) {
                view?.showLoadingIndicator()
                recorder.stop()
            } else {
                view?.hideLoadingIndicator()
            }
        }
        SpeechToTextService.State.CONNECTING -> {
            view?.showLoadingIndicator()
        }
        SpeechToTextService.State.CONNECTED -> {
            // Only a return from RECOGNIZING re-enables input; a fresh connection leaves the
            // indicator to later states.
            if (from == SpeechToTextService.State.RECOGNIZING) {
                // hide loading indicator and enable text input field
                view?.hideLoadingIndicator()
                view?.enableTextInputField()
            }
        }
        SpeechToTextService.State.STARTING_RECOGNITION -> {
            view?.showLoadingIndicator()
        }
        SpeechToTextService.State.RECOGNIZING -> {
            view?.showLoadingIndicator()
            // get decrypted audio file
            decryptedFile = getDictationAudioFile(workingCopy)
            // A missing file becomes an empty path, which the check below treats as failure.
            val decryptedFilePath = decryptedFile?.absolutePath ?: ""
            if (decryptedFilePath.isNotEmpty()) {
                // start audio capture
                val audioInput = if (appSettings.useFileAsRecorderInput) {
                    AudioFileRecorder.AudioInput.FileInput(
                        inputFilePath = appSettings.recorderInputFilePath,
                        inputFileIterationCount = appSettings.recorderInputFileIterationCount
                    )
                } else {
                    AudioFileRecorder.AudioInput.MicrophoneInput
                }
                // APPEND with the current duration as start time continues the existing recording
                // instead of overwriting it.
                recorder.start(
                    filePath = decryptedFilePath,
                    audioSettings = workingCopy.audioSettings,
                    mode = AudioFileRecorder.Mode.APPEND,
                    startTimeMilliseconds = workingCopy.durationMilliseconds,
                    audioInput = audioInput
                )
            } else {
                view?.hideLoadingIndicator()
                view?.showUnexpectedError()
            }
        }
    }
}
