/*
 * Runs the recorder screen: view events arrive through the RecorderContract.Presenter methods,
 * recorder and player callbacks arrive through the two listener interfaces, and each handler calls
 * use cases and then pushes the new state to the view. Recording follows a fixed chain: disk
 * check, Bluetooth permission request, recording permission request, recorder.start,
 * onRecordingStarted, and on stop onRecordingStopped, which saves the audio and prepares the
 * player. workingCopy is the state all handlers share, and most use cases return an updated copy
 * that replaces it. The screen closes through saveDictationChanges, which queues an upload, or
 * through discardChanges, which rolls the dictation back.
 */
package recorder

import torleza.entity.Dictation
import torleza.entity.DictationState
import torleza.entity.UploadState
import torleza.repository.UploadQueueRepository
import torleza.usecase.AddToUploadQueue
import torleza.usecase.ChangeRemoteDictationState
import torleza.usecase.CheckWorkingCopyHasUnmergedChanges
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import login.entity.SubscriptionPackage
import login.usecase.GetCurrentUser

import player.usecase.ContinuousSeek
import player.usecase.GetDictationAudioFile
import player.usecase.MonitorPlaybackProgress

import recorder.usecase.CheckDiskSpace
import recorder.usecase.EncryptTempAudio
import recorder.usecase.GetPreferredRecorderMode
import recorder.usecase.GetRecorderDoneActions
import recorder.usecase.GetRecorderModes
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import recorder.usecase.GetUserSpecificTypists
import recorder.usecase.IsEmailSendingEnabled
import recorder.usecase.MonitorRecordingProgress
import recorder.usecase.MoveTempFileToWorkingCopy
import recorder.usecase.PrepareDictationForSharing
import recorder.usecase.SavePreferredRecorderMode
import recorder.usecase.UpdateDictationOnAudioChange

import settings.entity.AppSettings
import settings.usecase.GetEmptyMandatoryFieldList
import settings.usecase.SetSelectedTypist

import util.analytics.Analytics
import util.analytics.Analytics2
import util.analytics.ScreenView
import util.audio.AudioFilePlayer
import util.audio.AudioFileRecorder
import util.config.FeatureFlagsConfig
import util.io.FileSizeFormatter
import util.io.usecase.DeleteAppTemporaryFiles
import util.ioDispatcher
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * workingCopy is a var because handlers swap in the copies returned by use cases.
 * isExistingDictation chooses whether discarding also deletes the original dictation. The
 * presenter registers itself as the recorder and player listener, so every callback override below
 * runs for this one dictation.
 */
class RecorderPresenter(
    private val mainContext: CoroutineContext,
    override val logger: Logger,
    private var workingCopy: Dictation,
    private val deleteDictation: DeleteDictation,
    private val applyDictationPropertyChange: ApplyDictationPropertyChange,
    private val monitorRecordingProgress: MonitorRecordingProgress,
    private val getDictationById: GetDictationById,
    private val addToUploadQueue: AddToUploadQueue,
    private val startUploadingNextAvailableDictation: StartUploadingNextAvailableDictation,
    private val changeRemoteDictationState: ChangeRemoteDictationState,
    private val savePreferredRecorderMode: SavePreferredRecorderMode,
    private val getPreferredRecorderMode: GetPreferredRecorderMode,
    private val checkWorkingCopyHasUnmergedChanges: CheckWorkingCopyHasUnmergedChanges,
    private val discardDictationWorkingCopy: DiscardDictationWorkingCopy,
    private val recorder: AudioFileRecorder,
    private val player: AudioFilePlayer,
    private val getDictationAudioFile: GetDictationAudioFile,
    private val monitorPlaybackProgress: MonitorPlaybackProgress,
    private val updateDictationOnAudioChange: UpdateDictationOnAudioChange,
    private val continuousSeek: ContinuousSeek,
    private val moveTempFileToWorkingCopy: MoveTempFileToWorkingCopy,
    private val encryptTempAudio: EncryptTempAudio,
    private val deleteTmpFiles: DeleteAppTemporaryFiles,
    private val prepareDictationForSharing: PrepareDictationForSharing,
    private val sizeFormatter: FileSizeFormatter,
    private val analytics: Analytics,
    private val getUserSpecificTypists: GetUserSpecificTypists,
    private val getRecorderDoneActions: GetRecorderDoneActions,
    private val appSettings: AppSettings,
    private val isExistingDictation: Boolean,
    private val uploadQueueRepository: UploadQueueRepository,
    private val getSupportedSpeechRecognitionLanguages: GetSupportedSpeechRecognitionLanguages,
    private val getEmptyMandatoryFieldList: GetEmptyMandatoryFieldList,
    private val getRecorderModes: GetRecorderModes,
    private val checkDiskSpace: CheckDiskSpace,
    private val setSelectedTypist: SetSelectedTypist,
    private val getCurrentUser: GetCurrentUser,
    private val isEmailSendingEnabled: IsEmailSendingEnabled,
    private val featureFlagsConfig: FeatureFlagsConfig,
    private val analytics2: Analytics2,
) : RecorderContract.Presenter, PresenterCoroutineScope, AudioFileRecorder.Listener, AudioFilePlayer.Listener {


    // Every launch in this class goes through this scope, because coroutineContext is taken from
    // it; cancelChildJobs cancels those jobs when the view detaches.
    private val mainContextScope = MainContextScope(mainContext, logger)
    override var view: RecorderContract.View? = null
    // Kept so a second start can cancel the previous recording monitor, and so stop or detach can
    // end it.
    private var monitorRecordingProgressJob: Job? = null
    private var monitorPlaybackProgressJob: Job? = null
    // Set in onRecordingStopped and read by onPlayerPrepared to place the playback cursor where
    // recording stopped; onAttachView clears it when the stored duration no longer matches its
    // total.
    private var lastCompositionInfo: AudioFileRecorder.CompositionInfo? = null
    // Captured at construction, before onAttachView can switch the remote state to
    // RECORDING_IN_PROGRESS, so discardChanges can restore the state the dictation had when it was
    // opened.
    private var originalState: DictationState = workingCopy.state
    // The running hold-to-seek job; the hold-stop handlers cancel it.
    private var continuousSeekJob: Job? = null
    // Stops onAttachView from opening the properties screen for empty mandatory fields each time
    // the view is attached; checkMandatoryFieldsFilled sets it once that screen has been shown.
    private var isMandatoryWarningShowed: Boolean = false
    // Null means no minute limit is checked; onAttachView fills it from getRecorderDoneActions,
    // and a value of 0 or less blocks onSendToSpeechRecognitionClick.
    private var speechRecognitionRemainingMinutes: Int? = null

    init {
        // Registration happens at construction, so recorder and player callbacks can arrive before
        // any view is attached; the handlers therefore reach the view only through the nullable
        // view.
        recorder.addListener(this)
        player.addListener(this)
    }

    override fun onRecordClick() {
        logger.i("onRecordClick")
        // The disk check runs synchronously before anything is launched; with too little space
        // only the warning is shown, and onContinueRecordingClickOnDiskWarning resumes the same
        // permission chain.
        val diskSpaceCheckOutput = checkDiskSpace()
        if (!diskSpaceCheckOutput.isSpaceAvailable) {
            view?.showDiskSpaceWarning()
        } else {
            launch {
                val preferredMode = getPreferredRecorderMode()
                analytics.recorderStartRecordingClick(preferredMode)

                // Builds the analytics label from the enum name: OVERWRITE_AND_DELETE_REST becomes
                // "overwrite_delete", and any other mode is lowercased, so OVERWRITE becomes
                // "overwrite".
                val mode = when (preferredMode) {
                    AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST -> "overwrite_delete"
                    else -> preferredMode.name.lowercase()
                }

                analytics2.track("dictationRecordingStarted", mapOf("mode" to mode))
            }
            // Starts the permission chain: both Bluetooth answers lead to the recording permission
            // request, and only its grant reaches onRecordingPermissionRequestGranted, which
            // starts the recorder.
            view?.showBluetoothConnectPermissionRequest()
        }
    }

    override fun onCancelRecordingClickOnDiskWarning() {
        logger.i("onCancelRecordingClickOnDiskWarning")
        launch {
            analytics.recorderCancelRecordingClickOnDiskWarning()
        }
    }

    override fun onContinueRecordingClickOnDiskWarning() {
        logger.i("onContinueRecordingClickOnDiskWarning")
        launch {
            analytics.recorderContinueRecordingClickOnDiskWarning()
            // This path skips the disk check, and the start click is logged here because
            // onRecordClick returned early after showing the warning.
            analytics.recorderStartRecordingClick(getPreferredRecorderMode())
        }
        view?.showBluetoothConnectPermissionRequest()
    }

    override fun onPauseRecordingClick() {
        logger.i("onPauseRecordingClick")
        // The progress monitor is stopped before recorder.stop so it no longer pushes levels and
        // times; the loading indicator stays up until onRecordingStopped or onRecorderError hides
        // it.
        stopMonitoringRecordingProgress()
        view?.showLoadingIndicator()

        recorder.stop()
        analytics.recorderPauseRecordingClick()
        analytics2.track("dictationRecordingPaused")
    }

    override fun onTitleChange(title: String) {
        logger.i("onTitleChange: ${title}")

        launch {
            // The title shown comes from the returned working copy, not from the raw input, so the
            // view reflects whatever applyDictationPropertyChange stored.
            workingCopy = applyDictationPropertyChange(
                workingCopy,
                DictationProperty(
                    DictationPropertyType.TITLE,
                    TextData(title)
                )
            )
            view?.showTitle(workingCopy.title)
        }
    }

    override fun onDeleteClick() {
        logger.i("onDeleteClick")
        analytics2.track("dictationDeleteClicked")
        view?.showDeleteWarning()
    }

    override fun onDeleteWarningAccepted() {
        logger.i("onDeleteWarningAccepted")

        launch {
            view?.showLoadingIndicator()

            // Expects the working copy to have an originalId. The working copy is discarded first,
            // and a failure stops here before the original dictation is touched.
            val discardOutput = discardDictationWorkingCopy(workingCopy.originalId!!)
            if (discardOutput != DiscardDictationWorkingCopy.Output.Success) {
                view?.hideLoadingIndicator()
                view?.showFileSystemError()
                return@launch
            }

            // Expects the original dictation to still exist after the working copy is discarded.
            val dictation = getDictationById(workingCopy.originalId!!)!!

            val output = deleteDictation(dictation)

            view?.hideLoadingIndicator()

            when (output) {
                DeleteDictation.Output.Success -> {
                    // Temporary files are removed and the recorder is closed only when the
                    // deletion succeeds; every failure outcome leaves the screen open with an
                    // error message.
                    deleteTmpFiles()
                    closeRecorder()
                }
                DeleteDictation.Output.FileSystemError -> view?.showFileSystemError()
                DeleteDictation.Output.NetworkError -> view?.showNetworkError()
                DeleteDictation.Output.ServerError -> view?.showServerError()
                DeleteDictation.Output.UserNotAuthenticated -> {
                    logger.w("Unexpected error - user is not authenticated")
                    view?.showUnexpectedError()
                }
                DeleteDictation.Output.UnexpectedError -> {
                    logger.w("Unexpected error when deleting dictation")
                    view?.showUnexpectedError()
                }
            }
        }
    }

    override fun onTypistSelected(teamId: String, setAsPreferredTypist: Boolean) {
        logger.i("onAssigneeSelected: ${teamId}, ${setAsPreferredTypist}")

        if (setAsPreferredTypist) {
            launch {
                // Remembering the preferred typist runs in its own coroutine and does not hold up
                // the save below.
                setSelectedTypist(teamId, false)
            }
        }

        // Every path that picks a typist ends here, which queues the dictation as
        // TRANSCRIPTION_PENDING for that team id and closes the recorder.
        saveDictationChanges(DictationState.TRANSCRIPTION_PENDING, assignedTypist = teamId)
    }

    private suspend fun closeRecorder() {
        logger.i("closeRecorder")
        view?.closeRecorder()
    }

    override fun onShareClick() {
        logger.i("onShareClick")
    }

    override fun onSendToTranscriptionistClick() {
        logger.i("onSendToTranscriptionistClick")
        analytics2.track("dictationSendToTranscriptionistClicked")
        // A false result means the properties screen is being opened for the empty mandatory
        // fields, so the send is abandoned.
        if (checkMandatoryFieldsFilled().not()) { return }
        launch {
            view?.showLoadingIndicator()
            val typists = getUserSpecificTypists()
            view?.hideLoadingIndicator()

            // With no typists, the dictation is queued unassigned. With exactly one typist, it is
            // assigned directly if that typist is preferred or the current user has the BASIC
            // package; otherwise the user picks. A null user is not BASIC, so that user gets the
            // selection dialog. Two or more typists always open the selection dialog.
            when {
                typists.isEmpty() -> {
                    saveDictationChanges(DictationState.TRANSCRIPTION_PENDING)
                }
                typists.size == 1 -> {
                    if (typists.first().isPreferredTypist) {
                        saveDictationChanges(
                            state = DictationState.TRANSCRIPTION_PENDING,
                            assignedTypist = typists.first().id,
                        )
                    } else {
                        val user = getCurrentUser()
                        if (user?.subscriptionPackage == SubscriptionPackage.BASIC) {
                            saveDictationChanges(
                                state = DictationState.TRANSCRIPTION_PENDING,
                                assignedTypist = typists.first().id,
                            )
                        } else {
                            view?.showTypistSelection(typists)
                        }
                    }
                }
                else -> {
                    view?.showTypistSelection(typists)
                }
            }
        }
    }

    override fun onSendToTranscriptionServiceClick() {
        logger.i("onSendToTranscriptionServiceClick")
        analytics2.track("dictationSendToTSClicked")
        if (checkMandatoryFieldsFilled().not()) { return }
        saveDictationChanges(DictationState.QUEUED_FOR_TRANSCRIPTION_SERVICE)
    }

    override fun onSendToSpeechRecognitionClick() {
        logger.i("onSendToSpeechRecognitionClick")
        analytics2.track("dictationSendToSRClicked")
        // The minute check runs before the mandatory-field check, so a user with no minutes left
        // is told so even when fields are empty.
        speechRecognitionRemainingMinutes?.let { remainingMinutes ->
            if (remainingMinutes <= 0) {
                view?.showTrialMinutesEndedError()
                logger.i("trial minutes ended, can not to be sent to SR")
                return
            }
        }

        if (checkMandatoryFieldsFilled().not()) { return }

        launch {
            view?.showLoadingIndicator()

            // Multi-speaker selection is offered only when its feature flag is on and the
            // app-settings licence flag is off.
            val isMultiSpeakerEnabled = featureFlagsConfig.isMultiSpeakerEnabled && appSettings.isNuanceLicenced.not()
            val languages = getSupportedSpeechRecognitionLanguages()
            val preferredLanguageCode = appSettings.preferredSpeechRecognitionLanguageCode ?: ""

            view?.hideLoadingIndicator()

            // A stored code counts only when it matches a supported language. With an empty or
            // unknown code the selector opens with nothing preselected and the remember flag
            // false; with a match, for example "en-US", that language is preselected and the flag
            // is true.
            val preferredLanguage = if (preferredLanguageCode.isNotEmpty()) {
                languages.firstOrNull { language ->
                    language.languageCode == preferredLanguageCode
                }
            } else {
                null
            }

            if (preferredLanguage != null) {
                view?.showSpeechRecognitionLanguageAndSpeakersSelector(languages, preferredLanguage, true, isMultiSpeakerEnabled)
            } else {
                view?.showSpeechRecognitionLanguageAndSpeakersSelector(languages, null, false, isMultiSpeakerEnabled)
            }
        }
    }

    override fun onSpeechRecognitionLanguageAndSpeakersSelected(languageCode: String, rememberSelection: Boolean, numberOfSpeakers: Int) {
        logger.i("onSpeechRecognitionLanguageSelected: ${languageCode}")

        launch {
            // The user's preferred typist, if there is one, goes with the speech recognition job;
            // with none, the team id stays null.
            val assignedTypist = getUserSpecificTypists().find { it.isPreferredTypist }

            saveDictationChanges(
                DictationState.QUEUED_FOR_SPEECHLIVE_SPEECH_RECOGNITION,
                languageCode,
                numberOfSpeakers,
                assignedTypist?.id
            )

            // Writing an empty string clears the preference, because
            // onSendToSpeechRecognitionClick treats an empty code as no preferred language.
            if (rememberSelection) {
                logger.i("Save preferred language code ${languageCode}")
                appSettings.preferredSpeechRecognitionLanguageCode = languageCode
            } else {
                appSettings.preferredSpeechRecognitionLanguageCode = ""
            }
        }
    }

    override fun onSaveAsDraftClick() {
        logger.i("onSaveAsDraftClick")
        analytics2.track("dictationSaveAsDraftClicked")
        saveDictationChanges(DictationState.RECORDING_SUSPENDED)
    }

    override fun onSendToEmailClick() {
        logger.i("onSendToEmailClick")
        analytics2.track("dictationSendViaEmailClicked")
        launch {
            view?.showArchivingProgressIndicator()
            // Waits for one millisecond after showing the archiving indicator and before the
            // preparation starts on the IO dispatcher.
            delay(1)
            val files = withContext(ioDispatcher) {
                prepareDictationForSharing(workingCopy)
            }
            view?.hideProgressIndicator()

            // With an empty title only the audio file name is used; otherwise the title is added
            // in parentheses, so "a.m4a" and "Memo" give "a.m4a (Memo)".
            val titleWithFileName = if (workingCopy.title.isEmpty()) {
                workingCopy.audioFileName
            } else {
                "${workingCopy.audioFileName} (${workingCopy.title})"
            }

            val filePaths = files.map { it.absolutePath }
            // A UTC creation time of 0 is treated as unset, and the local creation time is used
            // instead.
            val recordedAtEpoch = if (workingCopy.createDateTimeMillisecondsUtc != 0L) {
                workingCopy.createDateTimeMillisecondsUtc
            } else {
                workingCopy.createdMillisecondsLocal
            }
            // The sizes of all prepared files are added and formatted into one readable total for
            // the email.
            val totalFileSize = sizeFormatter.format(files.sumOf { it.sizeBytes })

            view?.shareFilesWithEmail(filePaths, titleWithFileName, recordedAtEpoch, totalFileSize, workingCopy.durationMilliseconds)
        }
    }

    private fun saveDictationChanges(
        state: DictationState,
        assignedSpeechRecognitionLanguageCode: String = "",
        numberOfSpeakers: Int = 1,
        assignedTypist: String? = null,
    ) {
        logger.i("saveDictationChanges: state=${state}, languageCode=${assignedSpeechRecognitionLanguageCode}, teamId=${assignedTypist}")

        // The save is launched through GlobalScope and not through this presenter's launch, so it
        // runs apart from the recorder closing that is scheduled below. The temp audio is
        // encrypted before the temporary files are deleted, so the deletion cannot remove audio
        // that has not been saved yet.
        GlobalScope.launch(mainContext) {
            val audioFile = getDictationAudioFile(workingCopy)
            if (audioFile != null) {
                encryptTempAudio(audioFile, workingCopy)
            }

            deleteTmpFiles()

            // A working copy is queued under the id of the dictation it was made from, and a
            // dictation with no originalId is queued under its own id.
            if (workingCopy.originalId != null) {
                addToUploadQueue(
                    dictationId = workingCopy.originalId!!,
                    targetState = state,
                    speechRecognitionLanguageCode = assignedSpeechRecognitionLanguageCode,
                    numberOfSpeakers = numberOfSpeakers,
                    teamId = assignedTypist,
                )
            } else {
                addToUploadQueue(
                    dictationId = workingCopy.id,
                    targetState = state,
                    speechRecognitionLanguageCode = assignedSpeechRecognitionLanguageCode,
                    numberOfSpeakers = numberOfSpeakers,
                    teamId = assignedTypist,
                )
            }

            // Queuing only records the target state; this call starts the actual transfer.
            startUploadingNextAvailableDictation()
        }

        // Closes the recorder 100 ms later in the presenter scope, whether or not the upload
        // coroutine has finished.
        launch {
            delay(100)
            closeRecorder()
        }
    }

    override fun onRecordingPermissionRequestGranted() {
        logger.i("onRecordingPermissionRequestGranted")
        view?.showLoadingIndicator()

        launch {
            // The record button stays disabled until onRecordingStarted enables it again, so the
            // user cannot start the recorder a second time while it starts up.
            view?.disableRecordStopButton()

            val audioFile = getDictationAudioFile(workingCopy)
            // A missing audio file is mapped to an empty path, so both cases take the error
            // branch.
            val recordingFilePath = audioFile?.absolutePath ?: ""
            if (recordingFilePath.isEmpty()) {
                logger.w("Unexpected error - audio path is empty")
                view?.showUnexpectedError()
            } else {
                // Recording starts at the current playback position, so the modes that overwrite
                // or insert work from wherever the cursor was left.
                recorder.start(
                    recordingFilePath,
                    workingCopy.audioSettings,
                    getPreferredRecorderMode(),
                    player.elapsedMilliseconds,
                    AudioFileRecorder.AudioInput.MicrophoneInput
                )
            }
        }
    }

    override fun onCloseClick() {
        logger.i("onCloseClick")
        analytics2.track("dictationClosed")

        launch {
            // Closing with unmerged changes asks the user first; without any, the working copy is
            // discarded at once; and an error leaves the screen open.
            when (checkWorkingCopyHasUnmergedChanges(workingCopy)) {
                CheckWorkingCopyHasUnmergedChanges.Output.Yes -> {
                    logger.i("Unsaved changes warning shown.")
                    view?.showDiscardChangesWarning()
                }
                CheckWorkingCopyHasUnmergedChanges.Output.No -> discardChanges()
                CheckWorkingCopyHasUnmergedChanges.Output.UnexpectedError -> {
                    logger.w("Unexpected error - unmerged changes")
                    view?.showUnexpectedError()
                }
            }
        }
    }

    override fun onRecorderModeSelected(mode: AudioFileRecorder.Mode) {
        logger.i("onRecorderModeSelected: $mode")
        when (mode) {
            // The overwrite modes are not saved here. The warning appears only when the mode
            // differs from the saved one, and saving waits for onOverwriteModeAccepted. Choosing
            // the mode that is already saved does nothing.
            AudioFileRecorder.Mode.OVERWRITE, AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST -> {
                // show warning
                launch {
                    val preferredMode = getPreferredRecorderMode()
                    if (preferredMode != mode) {
                        view?.showOverwriteModeWarning(mode)
                    }
                }
            }
            else -> {
                launch {
                    // Modes without a warning are saved immediately, and the view is refreshed
                    // from the stored preference rather than from the argument.
                    savePreferredRecorderMode(mode)
                    view?.showSelectedRecorderMode(getPreferredRecorderMode(), appSettings.isRecorderEditModeLocked)
                }
            }
        }

    }

    override fun onRecorderModeClick() {
        logger.i("onRecorderModeClick")
        view?.showRecorderModeSelector(getRecorderModes())
    }

    override fun onBluetoothConnectPermissionRequestDenied() {
        logger.i("onBluetoothConnectPermissionRequestDenied")
        // Continue with microphone recording
        view?.showRecordingPermissionRequest()
    }

    override fun onBluetoothConnectPermissionRequestGranted() {
        logger.i("onBluetoothConnectPermissionRequestGranted")
        view?.showRecordingPermissionRequest()
    }

    override fun onShowValviTroClick() {
        logger.i("onShowValviTroClick")
        view?.showValviTro(workingCopy)
    }

    override fun onRecordingPermissionRequestDenied() {
        logger.i("onRecordingPermissionRequestDenied")
        view?.showRecordingPermissionDeniedError()
    }

    override fun onDiscardChangesWarningAccepted() {
        logger.i("onDiscardChangesWarningAccepted")
        analytics2.track("dictationDiscardChangesAccepted")
        discardChanges()
    }

    private fun discardChanges() {
        logger.i("discardChanges")

        launch {
            view?.showLoadingIndicator()

            // A dictation that has been uploaded was switched to RECORDING_IN_PROGRESS on the
            // server by onAttachView, so its remote state is put back to the state captured at
            // construction.
            if (workingCopy.uploadedMillisecondsUtc != 0L && workingCopy.state == DictationState.RECORDING_IN_PROGRESS) {
                changeRemoteDictationState(workingCopy, originalState)
            }

            // Expects originalId to be set. If the discard fails, the method returns before
            // deleting anything or closing the screen.
            val discardOutput = discardDictationWorkingCopy(workingCopy.originalId!!)
            if (discardOutput != DiscardDictationWorkingCopy.Output.Success) {
                view?.hideLoadingIndicator()
                view?.showFileSystemError()
                return@launch
            }

            view?.hideLoadingIndicator()

            // A dictation created in this session is deleted completely; an existing one keeps its
            // original, and only the working copy is gone.
            if (isExistingDictation.not()) {
                getDictationById(workingCopy.originalId!!)?.run { deleteDictation(this) }
            }

            val queuedDictation = uploadQueueRepository.getQueuedDictationById(workingCopy.originalId!!)
            // A queued dictation marked EDITING while it was open goes back to QUEUED, so the
            // upload queue can process it again.
            if (queuedDictation?.uploadState == UploadState.EDITING) {
                uploadQueueRepository.changeUploadState(workingCopy.originalId!!, UploadState.QUEUED)
            }

            deleteTmpFiles()

            closeRecorder()
        }
    }

    override fun onPlayClick() {
        logger.i("onPlayClick")

        // The controls stay disabled until onPlaybackStarted enables them, so the player cannot be
        // clicked again while it starts.
        view?.showPauseButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButtons()
        view?.disableForwardButtons()
        player.play()
        analytics.recorderStartPlaybackClick()
    }

    override fun onPauseClick() {
        logger.i("onPauseClick")

        // As with play, the controls stay disabled until onPlaybackPaused re-enables them.
        view?.showPlayButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButtons()
        view?.disableForwardButtons()
        player.pause()
        analytics.recorderPausePlaybackClick()
    }

    override fun onWindingSpeedButtonClick() {
        view?.showWindingSpeedSelector(appSettings.windingSpeed)
    }

    override fun onWindingSpeedSelected(speed: Int) {
        // Takes effect at the next skip or hold, because every seek reads appSettings.windingSpeed
        // when it is computed.
        appSettings.windingSpeed = speed
    }

    override fun onSkipBackwardClick() {
        logger.i("onSkipBackwardClick")
        analytics2.track("playbackSkippedToBeginning")
        player.seek(0)
        view?.showCurrentTimeMilliseconds(0)
    }

    override fun onSkipForwardClick() {
        logger.i("onSkipForwardClick")
        analytics2.track("playbackSkippedToEnd")
        player.seek(player.durationMilliseconds)
        // Seeks to the end of the audio, so a recording started after this appends at the end.
        view?.showCurrentTimeMilliseconds(player.durationMilliseconds)
    }

    override fun onFastForwardClick() {
        logger.i("onFastForwardClick")
        analytics2.track("playbackFastForwardClicked")
        // The winding speed is in seconds. For example, speed 5 at 10000 ms gives 15000 ms; if the
        // audio is 12000 ms long, the target is capped at 12000.
        var newTime = player.elapsedMilliseconds + appSettings.windingSpeed * 1000
        if (newTime > player.durationMilliseconds) {
            newTime = player.durationMilliseconds.toLong()
        }

        player.seek(newTime)
        view?.showCurrentTimeMilliseconds(newTime)
    }

    override fun onFastForwardHoldStart() {
        logger.i("onFastForwardHoldStart")
        analytics2.track("playbackFastForwardClicked")

        // Progress monitoring stops so that only the seek job sends times to the view while the
        // button is held.
        stopMonitoringPlaybackProgress()
        // Each step moves forward by the winding speed in milliseconds, for example 10000 for
        // speed 10; the error and time callbacks report to the view.
        continuousSeekJob = continuousSeek(
            100,
            appSettings.windingSpeed * 1000L,
            this,
            {
                logger.w("Unexpected error - fast forward")
                view?.showUnexpectedError()
            },
            { showTime ->
                view?.showCurrentTimeMilliseconds(showTime)
            }
        )
    }

    override fun onFastForwardHoldStop() {
        logger.i("onFastForwardHoldStop")
        launch {
            // The join waits until cancellation has completed before the reference is cleared.
            continuousSeekJob?.cancel()
            continuousSeekJob?.join()
            continuousSeekJob = null
        }
    }

    override fun onSeekDragStarted() {
        logger.i("onSeekDragStarted")
        analytics2.track("audioTimelineSeekPerformed")

        // Playback progress stops updating the view while the user drags, so the thumb does not
        // jump back to the player position.
        stopMonitoringPlaybackProgress()
    }

    override fun onSeekDragFinished(timeMilliseconds: Long) {
        logger.i("onSeekDragFinished: $timeMilliseconds")
        // Progress monitoring is not restarted here; it resumes only when onPlaybackStarted runs
        // again.
        player.seek(timeMilliseconds)
    }

    override fun onRewindClick() {
        logger.i("onRewindClick")
        analytics2.track("playbackRewindClicked")
        // For example, speed 5 at 3000 ms gives -2000, which is clamped to 0, the start of the
        // audio.
        var newTime = player.elapsedMilliseconds - appSettings.windingSpeed * 1000

        if (newTime < 0) {
            newTime = 0
        }

        player.seek(newTime)
        view?.showCurrentTimeMilliseconds(newTime)
    }

    override fun onRewindHoldStart() {
        logger.i("onRewindHoldStart")
        analytics2.track("playbackRewindClicked")

        stopMonitoringPlaybackProgress()
        // Uses the same step as fast forward, negated, so speed 10 moves back 10000 ms per step.
        continuousSeekJob = continuousSeek(
            100,
            -(appSettings.windingSpeed * 1000L),
            this,
            {
                logger.w("Unexpected error - rewind")
                view?.showUnexpectedError()
            },
            { showTime ->
                view?.showCurrentTimeMilliseconds(showTime)
            }
        )
    }

    override fun onRewindHoldStop() {
        logger.i("onRewindHoldStop")
        launch {
            continuousSeekJob?.cancel()
            continuousSeekJob?.join()
            continuousSeekJob = null
        }
    }

    // Both monitors are cancelled explicitly and their references cleared, and then every
    // coroutine launched through the presenter scope is cancelled.
    override fun onDetachView() {
        stopMonitoringRecordingProgress()
        stopMonitoringPlaybackProgress()
        cancelChildJobs()
    }

    private fun showDictationInfo(currentTimeMillis: Long) {
        logger.i("showDictationInfo: $currentTimeMillis")
        view?.showTitle(workingCopy.title)
        view?.showDurationMilliseconds(workingCopy.durationMilliseconds)
        view?.showCurrentTimeMilliseconds(currentTimeMillis)
    }

    override fun onAttachView(view: RecorderContract.View) {
        // Playback and seek controls start disabled and are enabled only after a successful
        // onPlayerPrepared.
        view.hideAudioLevel()
        view.disablePlayPauseButton()
        view.disableRewindButtons()
        view.disableForwardButtons()
        view.hideWaveform()
        view.showWindingSpeed(appSettings.windingSpeed)

        launch {
            if (featureFlagsConfig.isRecorderTrimEnabled) {
                view.showTrimButton()
            } else {
                view.hideTrimButton()
            }

            // Reloads the working copy from the store by id, because it may have been changed
            // while the view was away, for example by the properties screen. The copy is expected
            // to exist.
            workingCopy = getDictationById(workingCopy.id)!!
            // A stored duration that no longer matches the last recording's total means the stop
            // position is stale, so onPlayerPrepared falls back to the end of the audio.
            lastCompositionInfo?.let { lastCompositionInfo ->
                if (workingCopy.durationMilliseconds != lastCompositionInfo.totalDurationMilliseconds) {
                    this@RecorderPresenter.lastCompositionInfo = null
                }
            }

            // Audio of 500 ms or less is not loaded into the player, so the playback controls stay
            // disabled; onTrimClick uses the same limit.
            if (workingCopy.durationMilliseconds > 500L) {
                preparePlayer()
            }

            showDictationInfo(workingCopy.durationMilliseconds)

            view.showSelectedRecorderMode(getPreferredRecorderMode(), appSettings.isRecorderEditModeLocked)

            // Each of the three branches below hides this indicator again.
            view.showLoadingIndicator()

            if (isEmailSendingEnabled()) {
                view.showSendWithEmailButton()
            } else {
                view.hideSendWithEmailButton()
            }

            getRecorderDoneActions(workingCopy).also { doneActionsOutput ->
                speechRecognitionRemainingMinutes = doneActionsOutput.minutes
                view.showAvailableRecorderDoneActions(
                    doneActionsOutput.actions,
                    doneActionsOutput.minutes?.toString()
                )
            }

            // A dictation never uploaded has no remote state to change, and one already in
            // RECORDING_IN_PROGRESS needs no change, so both return here.
            if (workingCopy.uploadedMillisecondsUtc == 0L || workingCopy.state == DictationState.RECORDING_IN_PROGRESS) {
                view.hideLoadingIndicator()
                if (isMandatoryWarningShowed.not()) { checkMandatoryFieldsFilled() }
                return@launch
            }

            // Marks the dictation as being recorded on the server and adopts the working copy that
            // the call returns. On failure the local copy stays unchanged and only an error is
            // shown.
            when (val output = changeRemoteDictationState(workingCopy, DictationState.RECORDING_IN_PROGRESS)) {
                is ChangeRemoteDictationState.Output.Success -> {
                    view.hideLoadingIndicator()
                    workingCopy = output.updatedDictationWorkingCopy
                    if (isMandatoryWarningShowed.not()) { checkMandatoryFieldsFilled() }
                }
                else -> {
                    view.hideLoadingIndicator()
                    logger.w("Unexpected error - change remote dictation state")
                    view.showUnexpectedError()
                }
            }
        }

        launch {
            // Runs next to the first coroutine, and reports why an earlier upload of this
            // dictation failed, if it did.
            val dictation = uploadQueueRepository.getQueuedDictationById(workingCopy.originalId!!)
            dictation?.uploadState?.let { uploadState ->
                logger.i("Upload state of opened dictation: $uploadState")
                when (uploadState) {
                    UploadState.SAVED_LOCALLY -> logger.i("Dictation saved locally is opened")
                    UploadState.UNRECOVERABLE_ERROR -> view.showGeneralUploadingError()
                    UploadState.SENDING_TO_TRANSCRIPTION_SERVICE_FAILED -> view.showSendingToTranscriptionServiceError()
                    UploadState.SENDING_TO_SPEECH_RECOGNITION_FAILED -> view.showSendingToSpeechRecognitionError()
                    UploadState.ASSIGNING_TO_TRANSCRIPTIONIST_FAILED -> view.showAssignErrorMessage()
                    UploadState.FAILED_AFTER_RETRIES -> view.showUploadingFailedAfterRetry()
                    else -> {
                        // Intentionally left blank
                    }
                }
            }
        }
    }

    override fun onFocus() {
        super.onFocus()
        analytics.screenView(ScreenView.RECORDER)
    }

    // Does not wait for the player to finish loading; onPlayerPrepared, the listener method below,
    // handles the player once it is ready.
    private suspend fun preparePlayer() {
        logger.i("preparePlayer")
        val audioFile = getDictationAudioFile(workingCopy)
        val dictationAudioFilePath = audioFile?.absolutePath
        if (dictationAudioFilePath == null) {
            logger.w("Unexpected error - dictation audio file path is null")
            view?.showUnexpectedError()
        } else {
            player.prepare(dictationAudioFilePath)
        }
    }

    // Returns at once. When a mandatory field is empty, the result is false and the properties
    // screen is opened in a coroutine, which also sets the flag that stops the automatic check in
    // onAttachView from running again.
    private fun checkMandatoryFieldsFilled(): Boolean {
        logger.i("Mandatory fields check")
        val emptyMandatoryPropertyTypes = getEmptyMandatoryFieldList(workingCopy)
        return if (emptyMandatoryPropertyTypes.isNotEmpty()) {
            launch {
                logger.i("Empty mandatory fields exist, properties screen will be opened")
                view?.showValviTro(workingCopy)
                isMandatoryWarningShowed = true
            }
            false
        } else {
            true
        }
    }

    override fun onRecordingStarted() {
        logger.i("onRecordingStarted")
        view?.hideLoadingIndicator()
        view?.enableRecordStopButton()
        view?.showStopRecordingButton()
        // Every control except stop is disabled while recording, so playback, seeking and the done
        // actions cannot act on a file that is being written.
        view?.disableActionButtons()
        view?.disablePlayPauseButton()
        view?.disableRewindButtons()
        view?.disableForwardButtons()
        view?.hideWaveform()

        if (appSettings.keepDisplayOnDuringRecording) {
            view?.startKeepingDisplayOn()
        }

        // Shows the recorder's elapsed time, so the time display starts from the position where
        // recording resumed.
        showDictationInfo(recorder.elapsedMilliseconds)

        startMonitoringRecordingProgress()
    }

    override fun onRecordingStopped(compositionInfo: AudioFileRecorder.CompositionInfo, interrupted: Boolean) {
        logger.i("onRecordingStopped: $compositionInfo, $interrupted")
        // Stored before the player is prepared again, so onPlayerPrepared can put the cursor at
        // compositionInfo.stoppedAtMilliseconds.
        lastCompositionInfo = compositionInfo
        stopMonitoringRecordingProgress()
        stopMonitoringPlaybackProgress()
        view?.hideLoadingIndicator()
        view?.enableRecordStopButton()
        view?.showRecordButton()
        view?.enableActionButtons()
        view?.disablePlayPauseButton()
        view?.disableRewindButtons()
        view?.disableForwardButtons()
        view?.hideAudioLevel()
        view?.showCurrentTimeMilliseconds(compositionInfo.stoppedAtMilliseconds)
        view?.showDurationMilliseconds(compositionInfo.totalDurationMilliseconds)

        if (appSettings.keepDisplayOnDuringRecording) {
            view?.stopKeepingDisplayOn()
        }

        launch {
            // The temp recording is moved into the working copy, then the duration is updated, and
            // the player is prepared last, so it loads the audio after both steps.
            getDictationAudioFile(workingCopy)?.run { moveTempFileToWorkingCopy(this, workingCopy) }
            view?.showSelectedRecorderMode(getPreferredRecorderMode(), appSettings.isRecorderEditModeLocked)
            workingCopy = updateDictationOnAudioChange(workingCopy, compositionInfo.totalDurationMilliseconds)
            preparePlayer()
        }
    }

    override fun onRecorderError(message: String) {
        logger.e("onRecorderError: $message")
        launch {

            view?.hideLoadingIndicator()
            view?.hideProgressIndicator()
            logger.w("Unexpected error - recorder")
            view?.showUnexpectedError()

            // If the recorder is still running, only the recording controls are kept; otherwise
            // every idle control is enabled again and the waveform is redrawn from the saved file.
            if (recorder.isRecording) {
                view?.showStopRecordingButton()
                view?.disablePlayPauseButton()
                view?.disableForwardButtons()
                view?.disableRewindButtons()
                view?.hideWaveform()
                return@launch
            }

            view?.showRecordButton()
            view?.enableActionButtons()
            view?.enableRecordStopButton()
            view?.enablePlayPauseButton()
            view?.enableForwardButtons()
            view?.enableRewindButtons()

            getDictationAudioFile(workingCopy)?.absolutePath?.run {
                view?.showWaveform(this)
            }
        }
    }

    override fun onPlaybackPaused() {
        logger.i("onPlaybackPaused")
        view?.showPlayButton()
        view?.enablePlayPauseButton()
        view?.enableRewindButtons()
        view?.enableForwardButtons()
        view?.enableRecordStopButton()
        view?.enableActionButtons()
        stopMonitoringPlaybackProgress()
    }

    override fun onPlaybackStarted() {
        logger.i("onPlaybackStarted")
        view?.showPauseButton()
        view?.enablePlayPauseButton()
        view?.enableRewindButtons()
        view?.enableForwardButtons()
        view?.disableActionButtons()
        view?.disableRecordStopButton()
        startMonitoringPlaybackProgress()
    }

    override fun onPlayerPrepared() {
        logger.i("onPlayerPrepared")
        launch {
            val dictationAudioFilePath = getDictationAudioFile(workingCopy)?.absolutePath
            if (dictationAudioFilePath == null) {
                logger.i("Unexpected error, path: " + dictationAudioFilePath + " is null onPlayerPrepared")
                view?.showUnexpectedError()
            } else {
                // After a recording, the cursor goes to where recording stopped, for example 4000
                // ms inside a 9000 ms file in an overwrite mode; without a recording in this
                // session, it goes to the end of the audio.
                val duration = if (lastCompositionInfo != null) {
                    lastCompositionInfo!!.stoppedAtMilliseconds
                } else {
                    player.durationMilliseconds
                }

                player.seek(duration)
                view?.showPlayButton()
                view?.enablePlayPauseButton()
                view?.enableRewindButtons()
                view?.enableForwardButtons()
                view?.showWaveform(dictationAudioFilePath)
                view?.showDurationMilliseconds(player.durationMilliseconds)
                view?.showCurrentTimeMilliseconds(duration)
            }
        }
    }

    override fun onPlayerError(message: String) {
        logger.e("onPlayerError: $message")
        launch {
            logger.i("Unexpected error - player")
            view?.showUnexpectedError()
            view?.enablePlayPauseButton()

            // When the player has stopped, recording becomes possible again; when it is still
            // playing, the pause controls stay and recording stays disabled, and only in that case
            // is the waveform redrawn.
            if (player.isPlaying.not()) {
                view?.enableRecordStopButton()
                view?.showPlayButton()
                return@launch
            } else {
                view?.showPauseButton()
                view?.disableRecordStopButton()
                view?.hideAudioLevel()
            }

            getDictationAudioFile(workingCopy)?.absolutePath?.run {
                view?.showWaveform(this)
            }
        }
    }

    private fun stopMonitoringPlaybackProgress() {
        logger.i("stopMonitoringPlaybackProgress")
        monitorPlaybackProgressJob?.cancel()
        monitorPlaybackProgressJob = null
    }

    private fun startMonitoringPlaybackProgress() {
        logger.i("startMonitoringPlaybackProgress")
        // Any earlier monitor is cancelled first, so at most one playback monitor sends times to
        // the view.
        stopMonitoringPlaybackProgress()

        monitorPlaybackProgressJob = monitorPlaybackProgress(
            this,
            {
                logger.i("Unexpected error - monitoring playback")
                view?.showUnexpectedError()
            },
            { view?.showCurrentTimeMilliseconds(it) }
        )
    }

    private fun stopMonitoringRecordingProgress() {
        logger.i("stopMonitoringRecordingProgress")
        monitorRecordingProgressJob?.cancel()
        monitorRecordingProgressJob = null
    }

    private fun startMonitoringRecordingProgress() {
        logger.i("startMonitoringRecordingProgress")
        // Any earlier monitor is cancelled first, so at most one recording monitor sends updates
        // to the view.
        stopMonitoringRecordingProgress()

        // The callback reads only the first audio level, along with the elapsed time and the total
        // duration.
        monitorRecordingProgressJob = monitorRecordingProgress(
            listOf(0),
            this,
            {
                logger.i("Unexpected error - monitor recording")
                view?.showUnexpectedError()
            },
            { levels, elapsedMilliseconds, totalDurationMilliseconds ->
                view?.showAudioLevel(levels.first().toFloat())
                view?.showDurationMilliseconds(totalDurationMilliseconds)
                view?.showCurrentTimeMilliseconds(elapsedMilliseconds)
            }
        )
    }

    override fun onTrimClick() {
        logger.i("onTrimClick")
        launch {
            analytics.recorderTrimClick()
            // Reloads the working copy first, so the length check and the trim overlay use the
            // stored duration, with the same 500 ms limit as onAttachView.
            workingCopy = getDictationById(workingCopy.id)!!
            if (workingCopy.durationMilliseconds > 500L) {
                view?.showTrimOverlay(workingCopy)
            } else {
                view?.showDictationIsTooShortError()
            }
        }
    }

    override fun onOverwriteModeAccepted(mode: AudioFileRecorder.Mode) {
        logger.i("onOverwriteModeAccepted")
        launch {
            // Saves the overwrite mode only after the warning shown by onRecorderModeSelected has
            // been accepted.
            savePreferredRecorderMode(mode)
            view?.showSelectedRecorderMode(getPreferredRecorderMode(), appSettings.isRecorderEditModeLocked)
        }

    }

    override fun cancelChildJobs() {
        mainContextScope.cancelChildJobs()
    }

    // Points every launch in this class at mainContextScope, which is why cancelChildJobs in
    // onDetachView reaches them.
    override val coroutineContext: CoroutineContext
        get() = mainContextScope.coroutineContext
}
