/*
 * Defines the contract between the recorder screen and its presenter. View lists what the
 * presenter can ask the screen to show, hide, enable or disable, and Presenter lists the user
 * events the screen forwards. View extends BaseView and Presenter extends BasePresenter typed to
 * this View, so each side depends only on these interfaces. Many View methods come in show/hide or
 * enable/disable pairs. Several Presenter callbacks carry the answer to a View prompt, such as
 * showDeleteWarning and onDeleteWarningAccepted.
 */
package recorder

import torleza.entity.Assignee
import torleza.entity.Dictation
import torleza.entity.SpeechRecognitionLanguage

import util.audio.AudioFileRecorder
import util.presentation.BasePresenter
import util.presentation.BaseView

interface RecorderContract {

    /**
     * Every method here returns nothing, so the presenter keeps any state it needs and pushes each
     * change in.
     */
    interface View : BaseView {

        fun enableRecordStopButton()

        fun enablePlayPauseButton()

        fun enableForwardButtons()

        fun enableRewindButtons()

        fun disableRecordStopButton()

        fun disablePlayPauseButton()

        fun disableForwardButtons()

        fun disableRewindButtons()

        fun enableActionButtons()

        fun disableActionButtons()

        fun showAudioLevel(level: Float)

        fun hideAudioLevel()

        fun showTitle(title: String)

        fun showValviTro(dictation: Dictation)

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun hideProgressIndicator()

        fun showWaveform(dictationAudioPath: String)

        fun hideWaveform()

        fun showPauseButton()

        fun showStopRecordingButton()

        fun showPlayButton()

        fun showRecordButton()

        /**
         * Speed is a plain Int; the same value type is sent back through onWindingSpeedSelected.
         */
        fun showWindingSpeed(speed: Int)

        /**
         * Receives the current speed so the selector can mark it.
         */
        fun showWindingSpeedSelector(selectedSpeed: Int)

        /**
         * Both times are milliseconds as Long, the same unit onSeekDragFinished reports back.
         */
        fun showCurrentTimeMilliseconds(time: Long)

        fun showDurationMilliseconds(time: Long)

        fun startKeepingDisplayOn()

        fun stopKeepingDisplayOn()

        fun showServerError()

        fun showNetworkError()

        fun showUnexpectedError()

        fun showFileSystemError()

        fun showUploadingFailedAfterRetry()

        fun showGeneralUploadingError()

        fun showRecordingPermissionRequest()

        fun showRecordingPermissionDeniedError()

        fun showBluetoothConnectPermissionRequest()

        fun showDictationIsTooShortError()

        fun closeRecorder()

        fun showTypistSelection(typists: List<Assignee>)

        fun showTrimOverlay(dictation: Dictation)

        fun showTrimButton()

        fun hideTrimButton()

        fun showSendWithEmailButton()

        fun hideSendWithEmailButton()

        /**
         * minutes is an already formatted String and may be null, so the View must handle its
         * absence.
         */
        fun showAvailableRecorderDoneActions(actions: List<RecorderDoneAction>, minutes: String?)

        fun showDeleteWarning()

        fun showDiskSpaceWarning()

        fun showDiscardChangesWarning()

        fun showTrialMinutesEndedError()

        /**
         * Files are passed as path strings, and the size arrives preformatted as a String while
         * the duration is a Long in milliseconds.
         */
        fun shareFilesWithEmail(filePaths: List<String>, dictationName: String, date: Long, fileSize: String, durationMilliseconds: Long)

        fun showSaveDictationProgressIndicator()

        fun showArchivingProgressIndicator()

        /**
         * Takes the current file number and the total count so the View can show progress through
         * a batch.
         */
        fun showAttachmentUploadProgressIndicator(currentFile: Int, totalFiles: Int)

        fun showAttachmentDeleteProgressIndicator(currentFile: Int, totalFiles: Int)

        /**
         * selectedLanguage may be null. The choice comes back through
         * onSpeechRecognitionLanguageAndSpeakersSelected.
         */
        fun showSpeechRecognitionLanguageAndSpeakersSelector(
            supportedLanguages: List<SpeechRecognitionLanguage>,
            selectedLanguage: SpeechRecognitionLanguage?,
            rememberSelection: Boolean,
            isMultiSpeakerEnabled: Boolean
        )

        fun showSendingToSpeechRecognitionError()

        fun showSendingToTranscriptionServiceError()

        fun showAssignErrorMessage()

        fun showRecorderModeSelector(modes: List<AudioFileRecorder.Mode>)

        /**
         * isLocked travels with the mode, so the View learns both in one call.
         */
        fun showSelectedRecorderMode(mode: AudioFileRecorder.Mode, isLocked: Boolean)

        fun showOverwriteModeWarning(mode: AudioFileRecorder.Mode)
    }

    /**
     * Screen events; none takes a View argument, so the presenter works through the View it was
     * given via BasePresenter.
     */
    interface Presenter : BasePresenter<View> {

        fun onRecordClick()

        fun onRecordingPermissionRequestGranted()

        fun onRecordingPermissionRequestDenied()

        fun onBluetoothConnectPermissionRequestGranted()

        fun onBluetoothConnectPermissionRequestDenied()

        fun onPlayClick()

        fun onPauseClick()

        fun onSkipForwardClick()

        fun onRewindClick()

        fun onFastForwardClick()

        fun onWindingSpeedSelected(speed: Int)

        fun onWindingSpeedButtonClick()

        fun onSeekDragStarted()

        /**
         * Carries the target position in milliseconds; no time is passed when the drag starts.
         */
        fun onSeekDragFinished(timeMilliseconds: Long)

        fun onTitleChange(title: String)

        fun onFastForwardHoldStart()

        fun onFastForwardHoldStop()

        fun onRewindHoldStart()

        fun onRewindHoldStop()

        fun onSkipBackwardClick()

        fun onPauseRecordingClick()

        /**
         * Identifies the choice by teamId rather than by an Assignee from showTypistSelection,
         * plus whether to store it as the preferred typist.
         */
        fun onTypistSelected(teamId: String, setAsPreferredTypist: Boolean)

        fun onSaveAsDraftClick()

        fun onShareClick()

        fun onDiscardChangesWarningAccepted()

        fun onTrimClick()

        fun onCloseClick()

        fun onSendToTranscriptionistClick()

        fun onDeleteWarningAccepted()

        fun onDeleteClick()

        fun onContinueRecordingClickOnDiskWarning()

        fun onCancelRecordingClickOnDiskWarning()

        fun onSendToSpeechRecognitionClick()

        /**
         * Returns a plain language code and a speaker count, unlike the selector, which offers
         * SpeechRecognitionLanguage objects and a boolean multi-speaker flag.
         */
        fun onSpeechRecognitionLanguageAndSpeakersSelected(
            languageCode: String,
            rememberSelection: Boolean,
            numberOfSpeakers: Int
        )

        fun onSendToTranscriptionServiceClick()

        fun onSendToEmailClick()

        fun onShowValviTroClick()

        fun onRecorderModeClick()

        fun onRecorderModeSelected(mode: AudioFileRecorder.Mode)

        /**
         * Carries the mode itself, so the presenter need not keep which mode the warning was shown
         * for.
         */
        fun onOverwriteModeAccepted(mode: AudioFileRecorder.Mode)
    }
}
