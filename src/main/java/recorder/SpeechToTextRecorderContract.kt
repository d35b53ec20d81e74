/*
 * Declares the view-presenter contract for a screen that records speech, shows recognized text and
 * saves, shares or deletes the resulting dictation. The presenter takes clicks, permission
 * results, text and title edits and language or typist choices. The view answers with control
 * states, progress and loading indicators, permission requests, error messages and closing
 * messages. Permission requests for recording and for Bluetooth connect each come back to the
 * presenter through their own granted and denied callbacks.
 */
package recorder

import torleza.entity.Assignee
import torleza.entity.Dictation
import torleza.entity.SpeechRecognitionLanguage
import util.presentation.BasePresenter
import util.presentation.BaseView

interface SpeechToTextRecorderContract {

    interface View : BaseView {

        fun showChangesSavedToNewDictationMessageAndClose(copyName: String)

        fun showSavedLocallyMessageAndClose()

        fun showAssignErrorMessageAndClose()

        fun copyInputText(text: String)

        fun startKeepingDisplayOn()

        fun stopKeepingDisplayOn()

        fun showRecordingPermissionRequest()

        fun showBluetoothConnectPermissionRequest()

        fun showRecordingPermissionDeniedError()

        fun showValviTro(dictation: Dictation)

        fun closeRecorder()

        fun showDiskSpaceWarning()

        fun disableCloseRecorderButton()

        fun disableRecordStopButton()

        fun disableTextInputField()

        fun enableCloseRecorderButton()

        fun enableRecordStopButton()

        fun enableTextInputField()

        fun showFileSystemError()

        fun showFatalError()

        fun showUnexpectedError()

        fun showStopRecordingButton()

        fun showSaveDictationProgressIndicator()

        fun showNetworkError()

        fun showServerError()

        fun enableActionButtons()

        fun disableActionButtons()

        fun showSendWithEmailButton()

        fun hideSendWithEmailButton()

        fun showArchivingProgressIndicator()

        /**
         * Takes several file paths with details of one dictation; the size arrives as an already
         * formatted String, while the date and duration stay Long values.
         */
        fun shareFilesWithEmail(filePaths: List<String>,
                                dictationName: String,
                                date: Long,
                                fileSize: String,
                                durationMilliseconds: Long)

        /**
         * The current and total counts let the view show progress as a count of files; the delete
         * indicator below takes the same pair.
         */
        fun showAttachmentUploadProgressIndicator(currentFile: Int, totalFiles: Int)

        fun showAttachmentDeleteProgressIndicator(currentFile: Int, totalFiles: Int)

        fun hideProgressIndicator()

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun showRecordButton()

        fun showDeleteWarning()

        fun showTypistSelection(typists: List<Assignee>)

        fun showTitle(title: String)

        /**
         * The current selection and its remember flag are passed in, and
         * onSpeechToTextLanguageSelected returns a language code with that flag once the user
         * chooses.
         */
        fun showSpeechToTextLanguageSelector(supportedLanguages: List<SpeechRecognitionLanguage>,
                                             selectedLanguage: SpeechRecognitionLanguage,
                                             rememberSelection: Boolean)

        /**
         * The cursor position is an Int, the same type the view passes to onRecordClick, so text
         * and cursor travel together between the two sides.
         */
        fun showRecognizedText(recognizedText: String, cursorPosition: Int)

        fun showSpeechToTextCommands(languageCode: String, isRecording: Boolean)

        fun showPersonalVocabularies(languageCode: String)

    }

    interface Presenter : BasePresenter<View> {

        fun onCloseClick()

        fun onFinishClick()

        fun onPropertiesDismiss()

        fun onRecordClick(cursorPosition: Int)

        fun onLanguageSelectionClick()

        fun onSpeechToTextLanguageSelected(languageCode: String, rememberSelection: Boolean)

        fun onShowValviTroClick()

        fun onPersonalVocabularyActionClick()

        fun onSpeechToTextCommandsActionClick()

        fun onRecordingPermissionRequestGranted()

        fun onBluetoothConnectPermissionRequestGranted()

        fun onBluetoothConnectPermissionRequestDenied()

        fun onRecordingPermissionRequestDenied()

        /**
         * The two disk-warning callbacks answer showDiskSpaceWarning, one to go on recording and
         * one to cancel it.
         */
        fun onContinueRecordingClickOnDiskWarning()

        fun onCancelRecordingClickOnDiskWarning()

        fun onDeleteClick()

        fun onDeleteWarningAccepted()

        fun onSendToEmailClick()

        fun onUserChangedText(text: String)

        fun onSpeechToTextCopyActionClick()

        fun onTitleChange(title: String)

        fun onPauseRecordingClick()

        fun onFatalErrorOkClicked()

        /**
         * Answers showTypistSelection; setAsPreferredTypist travels with the chosen teamId so one
         * call carries both the choice and the flag.
         */
        fun onTypistSelected(teamId: String, setAsPreferredTypist: Boolean)

    }
}
