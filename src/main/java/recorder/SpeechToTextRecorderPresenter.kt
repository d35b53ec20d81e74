/*
 * Runs a speech-to-text recording screen. It connects a recognition service, streams recorder
 * audio to it, merges the recognized text into the dictation transcript, and then either queues
 * the dictation for upload or discards it. The presenter listens to both the recorder and the
 * service, so most of the flow runs in callbacks: a record click goes through permission prompts
 * to connect or startRecognition, the RECOGNIZING state starts the recorder, each buffer goes to
 * sendAudio, and stopping the recorder stops recognition. workingCopy is replaced after each
 * persistence call. Coroutines run in mainScope, except the upload step.
 */
package recorder

import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.entity.SpeechRecognitionLanguage
import torleza.usecase.AddToUploadQueue
import torleza.usecase.CheckIfDirectAssignmentForSpeechToTextEnabled
import torleza.usecase.DeleteDictation
import torleza.usecase.DiscardDictationWorkingCopy
import torleza.usecase.GetDictationById
import torleza.usecase.StartUploadingNextAvailableDictation

import valvitro.entity.DictationProperty
import valvitro.entity.DictationPropertyType
import valvitro.entity.TextData
import valvitro.usecase.ApplyDictationPropertyChange

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import login.entity.SubscriptionPackage
import login.entity.User
import login.usecase.GetCurrentUser

import player.usecase.GetDictationAudioFile

import recorder.speechtotext.SpeechToTextService
import recorder.speechtotext.entity.RecognizedText
import recorder.usecase.CheckDiskSpace
import recorder.usecase.CombineRecognizedText
import recorder.usecase.EncryptTempAudio
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import recorder.usecase.GetUserSpecificTypists
import recorder.usecase.InitializeLanguage
import recorder.usecase.IsEmailSendingEnabled
import recorder.usecase.MoveTempFileToWorkingCopy
import recorder.usecase.PrepareDictationForSharing
import recorder.usecase.UpdateDictationOnAudioChange
import recorder.usecase.WriteDictationTranscript

import settings.entity.AppSettings
import settings.usecase.GetEmptyMandatoryFieldList
import settings.usecase.SetSelectedTypist

import util.ioDispatcher
import util.analytics.Analytics
import util.analytics.Analytics2
import util.analytics.ScreenView
import util.audio.AudioFileRecorder
import util.audio.AudioFileRecorder.CompositionInfo
import util.io.File
import util.io.FileSizeFormatter
import util.io.usecase.DeleteAppTemporaryFiles
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * Each user action and each recorder or service callback changes shared state: workingCopy, the
 * stability text fields and cursorPosition. Nearly every suspend step runs through launch, which
 * uses coroutineContext and therefore mainScope.
 */
class SpeechToTextRecorderPresenter(
        private val mainContext: CoroutineContext,
        override val logger: Logger,
        var workingCopy: Dictation,
        private val getCurrentUser: GetCurrentUser,
        private val getDictationAudioFile: GetDictationAudioFile,
        private val applyDictationPropertyChange: ApplyDictationPropertyChange,
        private val discardDictationWorkingCopy: DiscardDictationWorkingCopy,
        private val deleteDictation: DeleteDictation,
        private val getDictationById: GetDictationById,
        private val updateDictationOnAudioChange: UpdateDictationOnAudioChange,
        private val recorder: AudioFileRecorder,
        private val speechToTextService: SpeechToTextService,
        private val combineRecognizedText: CombineRecognizedText,
        private val writeDictationTranscript: WriteDictationTranscript,
        private val initializeLanguage: InitializeLanguage,
        private val moveTempFileToWorkingCopy: MoveTempFileToWorkingCopy,
        private val encryptTempAudio: EncryptTempAudio,
        private val deleteTmpFiles: DeleteAppTemporaryFiles,
        private val prepareDictationForSharing: PrepareDictationForSharing,
        private val sizeFormatter: FileSizeFormatter,
        private val analytics: Analytics,
        private val appSettings: AppSettings,
        private val getUserSpecificTypists: GetUserSpecificTypists,
        private val checkIfDirectAssignmentForSpeechToTextEnabled: CheckIfDirectAssignmentForSpeechToTextEnabled,
        private val addToUploadQueue: AddToUploadQueue,
        private val startUploadingNextAvailableDictation: StartUploadingNextAvailableDictation,
        private val getSupportedSpeechRecognitionLanguages: GetSupportedSpeechRecognitionLanguages,
        private val getEmptyMandatoryFieldList: GetEmptyMandatoryFieldList,
        private val checkDiskSpace: CheckDiskSpace,
        private val setSelectedTypist: SetSelectedTypist,
        private val isEmailSendingEnabled: IsEmailSendingEnabled,
        private val analytics2: Analytics2
) : SpeechToTextRecorderContract.Presenter, PresenterCoroutineScope, AudioFileRecorder.Listener, AudioFileRecorder.BufferListener, SpeechToTextService.Listener {

    // Registers for service events (connection, state changes, recognized text) and for recorder
    // events (start, stop, error, buffered audio) as soon as the presenter is built. Without this,
    // no callback below would ever fire.
    init {
        speechToTextService.addSttListener(this)
        recorder.run {
            addListener(this@SpeechToTextRecorderPresenter)
            addBufferListener(this@SpeechToTextRecorderPresenter)
        }
    }

    // This is lateinit. It is only assigned inside prepareLanguages, which runs from onAttachView,
    // so any read before that coroutine finishes throws UninitializedPropertyAccessException.
    private lateinit var speechToTextLanguage: SpeechRecognitionLanguage
    private val mainScope = MainContextScope(mainContext, logger)
    // Set in the RECOGNIZING branch of handleRecognitionStateChanged to the audio file the
    // recorder appends to. It stays null if getDictationAudioFile returned null.
    var decryptedFile: File? = null

    // Set once checkMandatoryFieldsFilled has opened the properties screen, so later onAttachView
    // calls skip the automatic check and do not reopen it.
    private var isMandatoryWarningShowed = false
    // Limits the manual-edit analytics event to once per recording session. onRecordingStarted
    // resets it.
    private var isManuallyEditLogged = false
    // The committed transcript text. Recognized FINAL results and manual edits land here. It is
    // also the text copied by the copy action, and its length is the default cursor position.
    private var finalStability = ""
    // The high and low stability buckets hold interim recognition text. They are fed back into
    // combineRecognizedText with each new result, and joined is the merged text that is shown and
    // written to the transcript.
    private var highStability = ""
    private var lowStability = ""
    private var joined = ""

    // The insertion point for recognized text in the transcript. It only advances on FINAL
    // results, so interim results keep inserting at the same place.
    private var cursorPosition = 0

    private var lastCompositionInfo : CompositionInfo? = null

    override var view: SpeechToTextRecorderContract.View? = null

    // The recorder can read this through the BufferListener contract to size its buffers. It is
    // bound to the service's maxAudioChunkSize, so the chunks handed to onBuffered follow the
    // service's limit.
    override val preferredRecordingBufferSize: Int
        get() = speechToTextService.maxAudioChunkSize

    override fun onFocus() {
        super.onFocus()
        analytics.screenView(ScreenView.SPEECH_TO_TEXT_RECORDER)
    }

    override fun onTitleChange(title: String) {
        logger.i("onTitleChange: $title")

        // The typed title is shown at once. The persisted title is shown again after
        // applyDictationPropertyChange returns, which replaces the view value if that call changed
        // it.
        view?.showTitle(title)
        launch {
            workingCopy = applyDictationPropertyChange.invoke(workingCopy, DictationProperty(
                    DictationPropertyType.TITLE,
                    TextData(title)
            ))

            view?.showTitle(workingCopy.title)
        }
    }

    // A negative cursorPosition means "append at the end" (see setCursorPosition). With file input
    // configured, both permission prompts are skipped. Otherwise the Bluetooth prompt comes first,
    // and the recording prompt follows it whether Bluetooth is granted or denied.
    override fun onRecordClick(cursorPosition: Int) {
        logger.i("onRecordClick: $cursorPosition")
        if (!checkDiskSpace.invoke().isSpaceAvailable) {
            view?.showDiskSpaceWarning()
        } else {
            setCursorPosition(cursorPosition)

            analytics.sttStartRecordingClick()
            analytics2.track("speechRecognitionRecordingStarted")

            if (appSettings.useFileAsRecorderInput) {
                onRecordingPermissionRequestGranted()
            } else {
                view?.showBluetoothConnectPermissionRequest()
            }
        }
    }

    // Denial is not fatal. The flow goes on to the microphone permission exactly as in the granted
    // case.
    override fun onBluetoothConnectPermissionRequestDenied() {
        logger.i("onBluetoothConnectPermissionRequestDenied")
        view?.showRecordingPermissionRequest()
    }

    override fun onBluetoothConnectPermissionRequestGranted() {
        logger.i("onBluetoothConnectPermissionRequestGranted")
        view?.showRecordingPermissionRequest()
    }

    // Any negative value is mapped to the end of the committed text. For example, with
    // finalStability = "hello" and position -1, cursorPosition becomes 5.
    private fun setCursorPosition(position : Int) {
        logger.i("setCursorPosition: $position")
        cursorPosition = if(position < 0) {
            finalStability.length
        } else position
    }

    // Only the recorder is stopped here. onRecordingStopped then saves the audio and stops
    // recognition, and the loading indicator stays up until that chain hides it.
    override fun onPauseRecordingClick() {
        logger.i("onPauseRecordingClick")

        analytics.sttPauseRecordingClick()
        analytics2.track("speechRecognitionRecordingPaused")

        view?.showLoadingIndicator()
        recorder.stop()
    }

    override fun onCancelRecordingClickOnDiskWarning() {
        logger.i("onCancelRecordingClickOnDiskWarning")
        launch {
            analytics.recorderCancelRecordingClickOnDiskWarning()
        }
    }

    // This path does not call setCursorPosition, so the previous cursorPosition is kept. It also
    // skips the file-input shortcut and always starts with the Bluetooth prompt.
    override fun onContinueRecordingClickOnDiskWarning() {
        logger.i("onContinueRecordingClickOnDiskWarning")
        launch {
            analytics.recorderContinueRecordingClickOnDiskWarning()
            analytics.sttStartRecordingClick()
        }

        view?.showBluetoothConnectPermissionRequest()
    }

    override fun onLanguageSelectionClick() {
        logger.i("onLanguageSelectionClick")
        // The third argument tells the selector whether a preferred language is currently
        // remembered, meaning the stored code is neither null nor empty.
        view?.showSpeechToTextLanguageSelector(supportedLanguages, speechToTextLanguage, !appSettings.preferredSpeechRecognitionLanguageCode.isNullOrEmpty())
    }

    override fun onSpeechToTextLanguageSelected(languageCode: String, rememberSelection: Boolean) {
        logger.i("onSpeechToTextLanguageSelected: $languageCode")

        // An empty string, not null, clears the remembered preference. prepareLanguages passes
        // this value on to initializeLanguage.
        if(rememberSelection) {
            appSettings.preferredSpeechRecognitionLanguageCode = languageCode
        } else {
            appSettings.preferredSpeechRecognitionLanguageCode = ""
        }

        // first throws NoSuchElementException if languageCode is not in supportedLanguages, so
        // callers must pass a code from the list shown in the selector. The old code is read
        // before the reassignment so that analytics gets both.
        val selectedLanguage = supportedLanguages.first { it.languageCode == languageCode }
        analytics.sttLanguageChange(speechToTextLanguage.languageCode, selectedLanguage.languageCode)
        speechToTextLanguage = selectedLanguage
    }

    override fun onRecordingPermissionRequestGranted() {
        logger.i("onRecordingPermissionRequestGranted")

        view?.showLoadingIndicator()

        // An already connected service goes straight to recognition. Otherwise connect is
        // requested for the current user, and recognition starts later from onConnectionStarted.
        // If there is no user, checkUserExist has already shown the fatal error.
        launch {
            when (speechToTextService.state) {
                SpeechToTextService.State.CONNECTED -> {
                    startRecognition()
                }

                else -> {
                    val user = checkUserExist() ?: return@launch
                    speechToTextService.connect(user.id)
                }
            }
        }
    }

    // originalId must be non-null here, or the !! throws. Once the service accepts, it moves to
    // RECOGNIZING, and handleRecognitionStateChanged starts the recorder.
    private suspend fun startRecognition() {
        logger.i("startRecognition")
        speechToTextService.startRecognition(
                workingCopy.originalId!!,
                workingCopy.sampleRate,
                speechToTextLanguage
        )
    }

    override fun onRecordingPermissionRequestDenied() {
        logger.i("onRecordingPermissionRequestDenied")
        view?.showRecordingPermissionDeniedError()
    }

    override fun onFinishClick() {
        logger.i("onFinishClick")

        analytics.sttFinishClick()
        analytics2.track("speechRecognitionFinishClicked")

        // When mandatory fields are empty, the properties screen is opened instead of finishing,
        // and the user must press finish again.
        if (!checkMandatoryFieldsFilled()) {
            return
        }

        launch {
            view?.showLoadingIndicator()

            // Typists are only fetched when direct assignment is enabled. With an empty list, the
            // dictation is queued without a team.
            val typistCandidates = if (checkIfDirectAssignmentForSpeechToTextEnabled()) {
                getUserSpecificTypists()
            } else {
                emptyList()
            }

            view?.hideLoadingIndicator()

            if (typistCandidates.isEmpty()) {
                saveDictationChanges(DictationState.TRANSCRIPTION_FINISHED)

                return@launch
            } else if (typistCandidates.size == 1 && (
                    typistCandidates.first().isPreferredTypist || getCurrentUser()?.subscriptionPackage == SubscriptionPackage.BASIC
                )
            ) {
                saveDictationChanges(DictationState.TRANSCRIPTION_FINISHED, typistCandidates.first().id)
                return@launch
            }

            view?.showTypistSelection(typistCandidates)
        }
    }

    // The false result is returned at once, while the UI steps are launched and run later on the
    // main context. isMandatoryWarningShowed is therefore set only after that coroutine runs.
    private fun checkMandatoryFieldsFilled(): Boolean {
        logger.i("Mandatory fields check")

        val mandatoryFields = getEmptyMandatoryFieldList(workingCopy)
        if (mandatoryFields.isNotEmpty()) {
            launch {
                logger.i("Empty mandatory fields exist, properties screen will be opened")
                view?.disableTextInputField()
                view?.showValviTro(workingCopy)
                isMandatoryWarningShowed = true
            }

            return false
        }

        return true
    }

    private fun saveDictationChanges(state: DictationState, teamId: String? = null) {
        logger.i("saveDictationChanges: $state, $teamId")

        // This runs in GlobalScope on mainContext rather than in mainScope, so cancelChildJobs
        // does not cancel it and the encryption and upload queueing can outlive the screen. The
        // steps are ordered: the raw audio is encrypted first, then temp files are deleted, then
        // the item is queued and uploading starts.
        GlobalScope.launch(mainContext) {
            val rawUnencryptedAudioFile = getDictationAudioFile(workingCopy)
            if (rawUnencryptedAudioFile != null) {
                encryptTempAudio(rawUnencryptedAudioFile, workingCopy)
            }

            deleteTmpFiles()

            // The upload is keyed by originalId when the working copy has one, and by its own id
            // otherwise. The other fixed arguments are the same for both branches.
            workingCopy.originalId?.let { originalId ->
                addToUploadQueue(originalId,state,"",1,teamId)
            } ?: addToUploadQueue(workingCopy.id,state,"",1,teamId)

            startUploadingNextAvailableDictation()
        }

        // Closing is delayed by 100 ms in a separate mainScope coroutine. It is not awaited and
        // does not wait for the upload job above.
        launch {
            delay(100)
            closeRecorder()
        }
    }

    override fun onTypistSelected(teamId: String, setAsPreferredTypist: Boolean) {
        logger.i("onTypistSelected: $teamId, $setAsPreferredTypist")

        // Saving the preference is launched separately and is not awaited before the dictation is
        // saved.
        if (setAsPreferredTypist) {
            launch {
                setSelectedTypist(teamId, false)
            }
        }

        saveDictationChanges(DictationState.TRANSCRIPTION_FINISHED, teamId)
    }

    override fun onDeleteClick() {
        logger.i("onDeleteClick")

        analytics.sttDeleteClick()
        view?.showDeleteWarning()

        analytics.sttDeleteWarningView()
    }

    override fun onCloseClick() {
        logger.i("onCloseClick")

        analytics.sttCloseClick()
        // Closing asks for the same confirmation as delete, so leaving the screen always goes
        // through discardChanges once accepted.
        view?.showDeleteWarning()
    }

    override fun onDeleteWarningAccepted() {
        logger.i("onDeleteWarningAccepted")
        analytics.sttDeleteWarningAcceptClick()
        analytics2.track("dictationDiscardChangesAccepted")
        discardChanges()
    }

    // There are two removal steps: first the working copy is discarded, then the original
    // dictation, loaded by originalId, is deleted. Any failure shows a matching error and stops,
    // so temp files are kept and the screen stays open. Both steps need originalId to be non-null,
    // and the second needs getDictationById to find it, or the !! throws.
    private fun discardChanges() {
        launch {
            view?.showLoadingIndicator()

            when (discardDictationWorkingCopy(workingCopy.originalId!!)) {
                DiscardDictationWorkingCopy.Output.Success -> {
                    // continue below
                }

                DiscardDictationWorkingCopy.Output.FileSystemError -> {
                    view?.hideLoadingIndicator()
                    view?.showFileSystemError()

                    return@launch
                }
            }

            val dictation = getDictationById(workingCopy.originalId!!)!!

            when (deleteDictation(dictation)) {
                DeleteDictation.Output.Success -> {
                    // continue below
                }

                DeleteDictation.Output.FileSystemError -> {
                    view?.hideLoadingIndicator()
                    view?.showFileSystemError()
                    return@launch
                }

                DeleteDictation.Output.NetworkError -> {
                    view?.hideLoadingIndicator()
                    view?.showNetworkError()
                    return@launch
                }

                DeleteDictation.Output.ServerError -> {
                    view?.hideLoadingIndicator()
                    view?.showServerError()
                    return@launch
                }

                DeleteDictation.Output.UserNotAuthenticated -> {
                    view?.hideLoadingIndicator()
                    view?.showUnexpectedError()
                    return@launch
                }

                DeleteDictation.Output.UnexpectedError -> {
                    view?.hideLoadingIndicator()
                    view?.showUnexpectedError()
                    return@launch
                }
            }

            view?.hideLoadingIndicator()

            deleteTmpFiles()

            closeRecorder()

        }
    }

    // The listener is removed synchronously, before the disconnect coroutine runs. State callbacks
    // raised by the disconnect are therefore no longer delivered here.
    private fun closeRecorder() {
        logger.i("closeRecorder")

        view?.showLoadingIndicator()

        speechToTextService.removeSttListener(this)

        launch {
            if (speechToTextService.state != SpeechToTextService.State.DISCONNECTED) {
                speechToTextService.disconnect()
            }

            view?.hideLoadingIndicator()
            view?.closeRecorder()
        }
    }

    // Detaching always tears down the service connection and asks the view to close.
    override fun onDetachView() {
        closeRecorder()
    }

    override fun onAttachView(view: SpeechToTextRecorderContract.View) {
        // closeRecorder removed the listener when the view last detached.
        speechToTextService.addSttListener(this)
        launch {
            // The working copy is reloaded from storage by id, because edits may have happened
            // while the view was detached. The !! throws if the dictation no longer exists.
            workingCopy = getDictationById(workingCopy.id)!!
            showDictationInfo()

            if (isEmailSendingEnabled()) {
                view.showSendWithEmailButton()
            } else {
                view.hideSendWithEmailButton()
            }

            view.showRecordButton()
            view.enableRecordStopButton()
            view.enableCloseRecorderButton()
            view.enableActionButtons()
            view.enableTextInputField()

            // prepareLanguages launches its own coroutine, so speechToTextLanguage may still be
            // unset when this coroutine goes on to the mandatory check.
            prepareLanguages()

            if (!isMandatoryWarningShowed) {
                checkMandatoryFieldsFilled()
            }
        }
    }

    override fun onPropertiesDismiss() {
        logger.i("onPropertiesDismiss")

        refreshView()
    }

    // A manual edit replaces the committed text with the whole field contents. The high and low
    // buckets are left as they are, and the next recognized result is combined with this text.
    override fun onUserChangedText(text: String) {
        logger.i("onUserChangedText: $text")

        if(!isManuallyEditLogged) {
            analytics.sttManualEdit()
            isManuallyEditLogged = true
        }

        finalStability = text
        launch {
            // The third argument is false in both callers, for manual edits and recognized text.
            // On failure, workingCopy keeps its earlier value and the edit is lost from storage,
            // but finalStability already holds it.
            val output = writeDictationTranscript(workingCopy, text, false)

            when (output) {
                is WriteDictationTranscript.Output.Success -> {
                    workingCopy = output.dictation
                }

                WriteDictationTranscript.Output.FileSystemError,
                WriteDictationTranscript.Output.UnexpectedError -> {
                    // keep the previous working copy
                }
            }
        }
    }

    override fun onSpeechToTextCommandsActionClick() {
        logger.i("onSpeechToTextCommandsActionClick")

        analytics2.track("voiceCommandsOpened")
        // Passes whether the recorder is currently recording along with the language code.
        view?.showSpeechToTextCommands(speechToTextLanguage.languageCode, recorder.isRecording)
    }

    override fun onPersonalVocabularyActionClick() {
        logger.i("onPersonalVocabularyActionClick")

        analytics2.track("vocabularyOpened")
        view?.showPersonalVocabularies(speechToTextLanguage.languageCode)
    }

    // Called after the properties screen closes, to pick up changes made there, such as the title,
    // and to re-enable the controls that showValviTro's caller disabled.
    private fun refreshView() {
        logger.i("refreshView")

        launch {
            workingCopy = getDictationById(workingCopy.id)!!
            showDictationInfo()

            view?.showRecordButton()
            view?.enableRecordStopButton()
            view?.enableCloseRecorderButton()
            view?.enableActionButtons()
            view?.enableTextInputField()
        }
    }

    // This is empty until prepareLanguages loads it. Until then, onSpeechToTextLanguageSelected
    // cannot find any code.
    private var supportedLanguages: List<SpeechRecognitionLanguage> = emptyList()

    private fun prepareLanguages() {
        logger.i("prepareLanguages")
        launch {
            view?.showLoadingIndicator()

            supportedLanguages = getSupportedSpeechRecognitionLanguages()

            // A null stored preference is passed on as an empty string. What initializeLanguage
            // picks from these inputs is decided there.
            speechToTextLanguage = initializeLanguage(supportedLanguages, appSettings.preferredSpeechRecognitionLanguageCode ?: "")

            view?.hideLoadingIndicator()
        }
    }

    // Returns the current user. If there is none, it also replaces the loading indicator with the
    // fatal error, whose OK button discards the dictation through onFatalErrorOkClicked.
    private suspend fun checkUserExist(): User? {
        logger.i("checkUserExist")

        val currentUser = getCurrentUser()
        if (currentUser == null) {
            view?.hideLoadingIndicator()
            view?.showFatalError()

            return null
        }

        return currentUser
    }

    override fun onFatalErrorOkClicked() {
        logger.i("onFatalErrorOkClicked")

        discardChanges()
    }

    override fun onSendToEmailClick() {
        logger.i("onSendToEmailClick")

        launch {
            view?.showArchivingProgressIndicator()

            // Suspends for one millisecond after the indicator is shown, yielding the main context
            // before archiving starts on ioDispatcher.
            delay(1)

            val files = withContext(ioDispatcher) {
                archiveForSharing()
            }

            view?.hideProgressIndicator()

            // With an empty title, the subject is just the audio file name. Otherwise the title is
            // appended in parentheses: for example, name "rec01" and title "Visit" give "rec01
            // (Visit)".
            val defaultTitle = if (workingCopy.title.isEmpty()) {
                workingCopy.audioFileName
            } else {
                workingCopy.audioFileName + " (" + workingCopy.title + ")"
            }

            // A zero UTC creation time falls back to the local creation time.
            val timestamp = if (workingCopy.createDateTimeMillisecondsUtc != 0L) {
                workingCopy.createDateTimeMillisecondsUtc
            } else {
                workingCopy.createdMillisecondsLocal
            }

            // The size shown is the sum of all archived file sizes, formatted once.
            view?.shareFilesWithEmail(
                    files.map { it.absolutePath },
                    defaultTitle,
                    timestamp,
                    sizeFormatter.format(files.sumOf { it.sizeBytes }),
                    workingCopy.durationMilliseconds
            )
        }
    }

    override fun onShowValviTroClick() {
        logger.i("onShowValviTroClick")

        view?.disableTextInputField()
        view?.showValviTro(workingCopy)
    }

    override fun onRecordingStarted() {
        logger.i("onRecordingStarted")

        // Re-arms the once-per-session manual-edit analytics event.
        isManuallyEditLogged = false

        view?.hideLoadingIndicator()
        view?.enableRecordStopButton()
        view?.showStopRecordingButton()
        // While recording, closing, text editing and the action buttons are disabled. Stop is the
        // only control left active, and onRecordingStopped or onRecorderError restores the rest.
        view?.disableCloseRecorderButton()
        view?.disableTextInputField()
        view?.disableActionButtons()

        if (appSettings.keepDisplayOnDuringRecording) {
            view?.startKeepingDisplayOn()
        }

        showDictationInfo()
    }

    override fun onSpeechToTextCopyActionClick() {
        logger.i("onSpeechToTextCopyActionClick")

        analytics.sttCopyClick()
        view?.copyInputText(finalStability)
    }

    private fun showDictationInfo() {
        logger.i("showDictationInfo")

        view?.showTitle(workingCopy.title)
    }

    // The recorded audio is moved into the working copy before the dictation is updated with the
    // new total duration. That duration becomes startTimeMilliseconds for the next append. If
    // recognition is still running, it is stopped, and the loading indicator is hidden later, when
    // the state goes from RECOGNIZING to CONNECTED. Otherwise the indicator is hidden here.
    override fun onRecordingStopped(compositionInfo: CompositionInfo, interrupted: Boolean) {
        logger.i("onRecordingStopped: $compositionInfo, interrupted: $interrupted")
        lastCompositionInfo = compositionInfo
        view?.enableRecordStopButton()
        view?.showRecordButton()
        view?.enableCloseRecorderButton()
        view?.enableActionButtons()

        if (appSettings.keepDisplayOnDuringRecording) {
            view?.stopKeepingDisplayOn()
        }

        launch {
            val audioFile = getDictationAudioFile(workingCopy)
            if (audioFile != null) {
                moveTempFileToWorkingCopy(audioFile, workingCopy)
            }
            workingCopy = updateDictationOnAudioChange(workingCopy, compositionInfo.totalDurationMilliseconds)

            if (speechToTextService.state == SpeechToTextService.State.RECOGNIZING) {
                speechToTextService.stopRecognition()
            } else {
                view?.hideLoadingIndicator()
            }
        }
    }

    // Recognition is stopped for any recorder error. The buttons are only restored if the recorder
    // has actually stopped. If it is still recording, the stop button stays available.
    override fun onRecorderError(message: String) {
        logger.e("onRecorderError: $message")

        launch {
            speechToTextService.stopRecognition()

            view?.hideLoadingIndicator()
            view?.hideProgressIndicator()
            view?.showUnexpectedError()

            if (recorder.isRecording) {
                view?.showStopRecordingButton()
            } else {
                view?.showRecordButton()
                view?.enableCloseRecorderButton()
                view?.enableTextInputField()
                view?.enableActionButtons()
                view?.enableRecordStopButton()
            }
        }
    }

    // Each recorded chunk is forwarded in its own coroutine. All of them run on the main context
    // through mainScope.
    override fun onBuffered(data: ByteArray) {
        logger.i("onBuffered")

        launch {
            speechToTextService.sendAudio(data)
        }
    }

    private suspend fun archiveForSharing(): List<File> {
        return prepareDictationForSharing(workingCopy)
    }

    // The arguments are passed on in swapped order (to, from), matching the parameter order of
    // handleRecognitionStateChanged.
    override fun onRecognitionStateChanged(from: SpeechToTextService.State, to: SpeechToTextService.State) {
        logger.i("onRecognitionStateChanged: $from, $to")
        launch {
            handleRecognitionStateChanged(to, from)
        }
    }

    private suspend fun handleRecognitionStateChanged(
        to: SpeechToTextService.State,
        from: SpeechToTextService.State
    ) {
        when (to) {
            // Losing the connection while recording stops the recorder, which leads to
            // onRecordingStopped and saves the audio.
            SpeechToTextService.State.DISCONNECTED -> {
                if (recorder.isRecording) {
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
                // Reaching CONNECTED from RECOGNIZING means a recognition session has ended. This
                // is where the indicator shown by the pause is hidden. CONNECTED from other states
                // leaves the UI unchanged.
                if (from == SpeechToTextService.State.RECOGNIZING) {
                    // hide loading indicator and enable text input field
                    view?.hideLoadingIndicator()
                    view?.enableTextInputField()
                }
            }
            SpeechToTextService.State.STARTING_RECOGNITION -> {
                view?.showLoadingIndicator()
            }
            // The recorder starts only now that the service accepts audio. It appends to the
            // dictation's audio file, with the new audio starting at the current duration. Without
            // an audio file path, recording is not started and an error is shown.
            SpeechToTextService.State.RECOGNIZING -> {
                view?.showLoadingIndicator()
                // get decrypted audio file
                decryptedFile = getDictationAudioFile(workingCopy)
                val decryptedFilePath = decryptedFile?.absolutePath ?: ""
                if (decryptedFilePath.isNotEmpty()) {
                    // start audio capture
                    val audioInput = if (appSettings.useFileAsRecorderInput) {
                        AudioFileRecorder.AudioInput.FileInput(
                            absolutePath = appSettings.recorderInputFilePath,
                            iterationCount = appSettings.recorderInputFileIterationCount
                        )
                    } else {
                        AudioFileRecorder.AudioInput.MicrophoneInput
                    }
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

    // After a connection is requested in onRecordingPermissionRequestGranted, this starts the
    // recognition session.
    override fun onConnectionStarted() {
        logger.i("onConnectionStarted")

        view?.showLoadingIndicator()
        launch {
            startRecognition()
        }
    }

    // The current buckets, the new result and the insertion point are merged by
    // combineRecognizedText, and all four text fields take its output. The stored cursor advances
    // only for FINAL results, but the view always gets the combined cursor position. The joined
    // text is written to the transcript before it is shown.
    override fun onRecognized(result: RecognizedText) {
        logger.i("onRecognized")
        launch {
            val combined = combineRecognizedText(finalStability, highStability, lowStability, result, cursorPosition)
            finalStability = combined.finalStability
            highStability = combined.highStability
            lowStability = combined.lowStability
            joined = combined.joined
            if(result.stability == RecognizedText.Stability.FINAL) {
                 cursorPosition = combined.cursorPosition
            }
            val output = writeDictationTranscript(workingCopy, joined, false)

            when (output) {
                is WriteDictationTranscript.Output.Success -> {
                    workingCopy = output.dictation
                }

                WriteDictationTranscript.Output.FileSystemError,
                WriteDictationTranscript.Output.UnexpectedError -> {
                    // keep the previous working copy
                }
            }

            view?.showRecognizedText(joined, combined.cursorPosition)
        }
    }

    // A recognition error shows a server error. An ongoing recording is stopped through the same
    // path as a pause.
    override fun onRecognitionError() {
        logger.e("onRecognitionError")

        view?.showServerError()

        if (recorder.isRecording) {
            view?.showLoadingIndicator()
            recorder.stop()
        } else {
            view?.hideLoadingIndicator()
        }
    }

    // Cancels the coroutines started with launch in mainScope. The upload job from
    // saveDictationChanges runs in GlobalScope and is not affected.
    override fun cancelChildJobs() {
        mainScope.cancelChildJobs()
    }

    // Every launch in this class uses this context, so coroutines run on mainContext under
    // mainScope.
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext
}
