/*
 * Drives a dictation list screen that pages dictations by DictationGroup, opens them for playback
 * or recording, and reacts to upload queue changes. Loads go through loadDictations, which allows
 * one job per group in activeLoadingJobs and uses groupShouldLoad to decide which groups are
 * stale. Opening runs openDictation: it checks the upload queue and audio format, downloads files,
 * then routes the PrepareDictationForOpen result to a player, recorder or message. onAttachView
 * subscribes to the queue and onDetachView cancels child jobs and unsubscribes. onFocus runs a
 * one-time upload sync, applies settings and reloads the visible group.
 */
package torleza

import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.QueuedDictation
import torleza.entity.UploadState
import torleza.repository.UploadQueueRepository
import torleza.repository.UploadingQueueListener
import torleza.usecase.AddOfflineDictationsToQueue
import torleza.usecase.ApplySubscriptionAndUserInfoSettings
import torleza.usecase.CheckIfAudioFormatSupported
import torleza.usecase.CreateDictation
import torleza.usecase.CreateDictationWorkingCopy
import torleza.usecase.DiscardDictationWorkingCopy
import torleza.usecase.DownloadDictationFiles
import torleza.usecase.GetCustomAttributeNames
import torleza.usecase.GetTorleZaNewItemActions
import torleza.usecase.LoadRemoteDictationsByGroup
import torleza.usecase.PrepareDictationForOpen
import torleza.usecase.StartUploadingNextAvailableDictation

import valvitro.usecase.CheckAndApplyAdminDefinedValviTro

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import login.entity.Service
import login.entity.SubscriptionState
import login.entity.User
import login.usecase.GetCurrentUser

import prdm.usecase.CheckAndApplyPrdmSettings

import start.usecase.ApplyDeviceManagementConfig
import start.usecase.CheckUserAuthenticated

import util.analytics.Analytics
import util.analytics.Analytics2
import util.analytics.ScreenView
import util.config.DeviceManagementConfig
import util.config.FeatureFlagsConfig
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * Each bare launch call in this class uses the PresenterCoroutineScope delegated to
 * MainContextScope, built from mainContext and logger, and cancelChildJobs in onDetachView comes
 * from that same delegate. The upload sync in onFocus is the only coroutine started outside it.
 */
class TorleZaPresenter(
    private val mainContext: CoroutineContext,
    override val logger: Logger,
    private val loadRemoteDictationsByGroup: LoadRemoteDictationsByGroup,
    private val pageSize: Int,
    private val downloadDictationFiles: DownloadDictationFiles,
    private val checkIfAudioFormatSupported: CheckIfAudioFormatSupported,
    private val createDictationWorkingCopy: CreateDictationWorkingCopy,
    private val discardDictationWorkingCopy: DiscardDictationWorkingCopy,
    private val prepareDictationForOpen: PrepareDictationForOpen,
    private val createDictation: CreateDictation,
    private val addOfflineDictationsToQueue: AddOfflineDictationsToQueue,
    private val startUploadingNextAvailableDictation: StartUploadingNextAvailableDictation,
    private val getTorleZaNewItemActions: GetTorleZaNewItemActions,
    private val getCurrentUser: GetCurrentUser,
    private val uploadQueueRepository: UploadQueueRepository,
    private val analytics: Analytics,
    private val applyDeviceManagementConfig: ApplyDeviceManagementConfig,
    private val uemConfig: DeviceManagementConfig,
    private val checkAndApplyPrdmSettings: CheckAndApplyPrdmSettings,
    private var featureFlagsConfig: FeatureFlagsConfig,
    private var getCustomAttributeNames: GetCustomAttributeNames,
    private val checkUserAuthenticated : CheckUserAuthenticated,
    private val defaultCheckAndApplyAdminDefinedValviTro: CheckAndApplyAdminDefinedValviTro,
    private val applySubscriptionAndUserInfoSettings: ApplySubscriptionAndUserInfoSettings,
    private val analytics2: Analytics2
) : TorleZaContract.Presenter, UploadingQueueListener,
    PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    // Nullable, and every call on it goes through a safe call, so while it is null the UI updates
    // are skipped and the surrounding logic still runs.
    override var view: TorleZaContract.View? = null

    // Flipped once, on the first loadDictations call and never reset, so the full-screen loading
    // indicator only appears for that first load; later loads rely on the per-group indicators.
    private var areDictationsLoadedFirstTime = false
    // Set by onFocus and onFocusLost; setScreenLock does nothing while it is false.
    private var isViewFocused = false

    // Null means no limit has been read yet, and new speech recognition is then allowed. onFocus
    // fills it from getTorleZaNewItemActions for ACTIVE users. A value of 0 or less blocks
    // onNewSpeechRecognitionClick.
    private var speechRecognitionRemainingMinutes: Int? = null

    // Together with syncJobStarted this makes the offline-queue sync in onFocus run at most once
    // for this presenter. A second focus either logs that it is still running or returns silently
    // once it is done.
    private var syncJobDone: Boolean = false
    private var syncJobStarted: Boolean = false

    // Holds the last job per group and is never cleared. loadDictations checks isActive, so a
    // finished or cancelled entry no longer blocks a new load. Different groups can load at the
    // same time.
    private val activeLoadingJobs = HashMap<DictationGroup, Job>()
    // True marks a group as stale and due for a reload when it is clicked; a successful load sets
    // it to false. It stays empty until the first resetGroupLoadTable, so a lookup returns null
    // and onGroupClick then relies only on the page number.
    private var groupShouldLoad: MutableMap<DictationGroup, Boolean> =
        LinkedHashMap()
    // The group that onFocus reloads. It starts at DRAFT and changes only through onGroupClick.
    private var visibleGroup: DictationGroup = DictationGroup.DRAFT

    override fun onGroupClick(
        previousGroup: DictationGroup,
        group: DictationGroup,
        currentPageNumber: Int
    ) {
        // The visible group is updated before any load, so a later onFocus reloads the group the
        // user last chose.
        visibleGroup = group
        view?.showGroup(group)
        // Loads page 1 when the group has never shown a page (page 0) or is marked stale. For
        // example, after a refresh on DRAFT, clicking another group that sits on page 3 reloads
        // page 1, because the refresh marked every group stale.
        if (currentPageNumber == 0 || groupShouldLoad[group] == true) {
            loadDictations(group, 1)
        }
    }

    // A dictation whose upload timestamp is 0 opens without download progress UI; any non-zero
    // timestamp shows progress while its files are fetched.
    override fun onDictationClick(dictation: Dictation) {
        launch {
            analytics2.track("existingDictationOpened")
            openDictation(
                dictation,
                showDownloadProgress = dictation.uploadedMillisecondsUtc != 0L,
                isSpeechToText = false,
                isExistingDictation = true
            )
        }
    }

    // The guards run in a fixed order. An uploading dictation is rejected from the local queue
    // before any download, and an unsupported format before any file transfer. Only then are files
    // downloaded and prepared, and the single Output chooses what the view shows.
    private suspend fun openDictation(
        dictation: Dictation,
        showDownloadProgress: Boolean,
        isSpeechToText: Boolean,
        isExistingDictation: Boolean
    ) {
        // Checks the local queue first, so a dictation being uploaded is neither downloaded nor
        // opened. PrepareDictationForOpen can still report DictationUploading if the state changes
        // later.
        val queuedDictation = uploadQueueRepository.getQueuedDictationById(dictation.id)
        if (queuedDictation?.uploadState == UploadState.UPLOADING) {
            logger.i("Dictation is uploading. Dictation can not be opened")
            view?.showDictationUploadInProgressWarning()
            return
        }

        if (!checkIfAudioFormatSupported.invoke(dictation)) {
            view?.showUnsupportedAudioFormatError()
            return
        }

        // The label falls back to the audio file name when the title is blank. It starts at 0 of 0
        // bytes until the download callback reports real sizes.
        if (showDownloadProgress) {
            view?.showDownloadProgress(
                if (dictation.title.isBlank()) dictation.audioFileName else dictation.title, 0, 0
            )
        }
        // The progress callback gets bytes so far and total bytes, and updates the same label only
        // when progress is enabled; the downloaded files are then passed to
        // prepareDictationForOpen.
        val downloadedFiles = downloadDictationFiles.invoke(dictation) { progressInBytes, totalBytes ->
            if (showDownloadProgress) {
                view?.showDownloadProgress(
                    if (dictation.title.isBlank()) dictation.audioFileName else dictation.title,
                    totalBytes = totalBytes,
                    currentBytes = progressInBytes
                )
            }
        }
        val output = prepareDictationForOpen.invoke(dictation, downloadedFiles)
        // Progress is hidden before the result is routed, whatever the outcome, so no error or
        // screen opens on top of a stale progress dialog.
        if (showDownloadProgress) {
            view?.hideDownloadProgress()
        }

        // Every read-only outcome opens the player with the original dictation. ReadWrite opens
        // the recorder or the speech-to-text recorder with the working copy. RecoveredWorkingCopy
        // passes both copies to the view, and the discard and recover click handlers below take
        // the original or the working copy.
        when (output) {
            is PrepareDictationForOpen.Output.ReadOnlyDueToDownloadError -> {
                view?.showDictationPlayer(output.originalDictation)
            }
            is PrepareDictationForOpen.Output.ReadOnlyDueToRemoteLocking -> {
                view?.showDictationPlayer(output.originalDictation)
            }
            is PrepareDictationForOpen.Output.ReadWrite -> {
                if (isSpeechToText) {
                    showSpeechToTextRecorder(output.dictationWorkingCopy)
                } else {
                    showDictationRecorder(output.dictationWorkingCopy, isExistingDictation)
                }
            }
            is PrepareDictationForOpen.Output.RecoveredWorkingCopy -> {
                view?.showRecoveredWorkingCopyMessage(
                    output.originalDictation,
                    output.dictationWorkingCopy
                )
            }
            is PrepareDictationForOpen.Output.ReadOnlyDueToSuspendedAccount -> {
                view?.showDictationPlayer(output.originalDictation)
            }
            // Unavailable and UnexpectedError show the same message but log different texts, so
            // the logs can tell them apart.
            PrepareDictationForOpen.Output.Unavailable -> {
                logger.w("Unexpected error - prepare dictation for open - unavailable")
                view?.showUnexpectedError()
            }
            PrepareDictationForOpen.Output.UnexpectedError -> {
                logger.w("Unexpected error - prepare dictation for open")
                view?.showUnexpectedError()
            }
            PrepareDictationForOpen.Output.FileSystemError -> {
                view?.showFileSystemError()
            }
            PrepareDictationForOpen.Output.UserNotAuthenticated -> {
                view?.showLogin()
            }
            PrepareDictationForOpen.Output.DictationUploading -> {
                view?.showDictationUploadInProgressWarning()
            }
        }
    }

    // Returns null after showing the file system error, so callers chain with ?.let and skip
    // opening the recorder.
    private suspend fun createWorkingCopyOrShowError(originalDictation: Dictation): Dictation? =
        when (val output = createDictationWorkingCopy.invoke(originalDictation)) {
            is CreateDictationWorkingCopy.Output.Success -> {
                output.dictationWorkingCopy
            }
            CreateDictationWorkingCopy.Output.FileSystemError -> {
                view?.showFileSystemError()
                null
            }
        }

    // A failed discard shows the file system error but does not stop the flow: a fresh working
    // copy is still created from the original and the recorder opens if that succeeds.
    override fun onDiscardWorkingCopyAndOpenRecorderClick(originalDictation: Dictation) {
        launch {
            view?.showLoadingIndicator()
            val discardWorkingCopyOutput = discardDictationWorkingCopy.invoke(originalDictation.id)
            view?.hideLoadingIndicator()
            when (discardWorkingCopyOutput) {
                DiscardDictationWorkingCopy.Output.Success -> {
                    // do nothing
                }
                DiscardDictationWorkingCopy.Output.FileSystemError -> {
                    view?.showFileSystemError()
                }
            }
            createWorkingCopyOrShowError(originalDictation)?.let { workingCopy ->
                showDictationRecorder(workingCopy, isExistingDictation = true)
            }

        }
    }

    // Opens the existing recovered copy directly, with no new working copy created.
    override fun onRecoverWorkingCopyAndOpenRecorderClick(dictationWorkingCopy: Dictation) {
        showDictationRecorder(dictationWorkingCopy, isExistingDictation = true)
    }

    // The player is hidden first so the player and a recorder are not both shown.
    private fun showDictationRecorder(dictation: Dictation, isExistingDictation: Boolean) {
        view?.hideDictationPlayer()
        view?.showDictationRecorder(dictation, isExistingDictation)
    }

    private fun showSpeechToTextRecorder(dictation: Dictation) {
        view?.hideDictationPlayer()
        view?.showSpeechToTextRecorder(dictation)
    }

    override fun onSearchClick() {
        view?.showDictationSearch()
    }

    override fun onSettingsClick() {
        view?.showAppSettings()
    }

    // A freshly created dictation has nothing remote to download, so it opens without progress and
    // with isExistingDictation false.
    override fun onNewDictationClick() {
        launch {
            when (val output = createDictation.invoke()) {
                is CreateDictation.Output.Success -> {
                    analytics2.track("newDictationOpened")
                    openDictation(
                        output.dictation,
                        showDownloadProgress = false,
                        isSpeechToText = false,
                        isExistingDictation = false
                    )
                }
                CreateDictation.Output.UnexpectedError -> {
                    logger.w("Unexpected error - open new dictation")
                    view?.showUnexpectedError()
                }
                CreateDictation.Output.FileSystemError -> {
                    view?.showFileSystemError()
                }
            }
        }
    }

    override fun onNewSpeechRecognitionClick() {
        launch {
            // Only a known limit blocks this. For example, 0 or -3 minutes stop here, while 5
            // minutes or null go on to create the dictation.
            if (speechRecognitionRemainingMinutes != null && speechRecognitionRemainingMinutes!! <= 0) {
                view?.showTrialMinutesEndedError()
                logger.i("Speech recognition minutes ended, can not create new SR")
                return@launch
            }
            when (val output = createDictation.invoke()) {
                is CreateDictation.Output.Success -> {
                    analytics2.track("newSpeechRecognitionOpened")
                    openDictation(
                        output.dictation,
                        showDownloadProgress = false,
                        isSpeechToText = true,
                        isExistingDictation = true
                    )
                }
                CreateDictation.Output.UnexpectedError -> {
                    logger.w("Unexpected error - open new SR")
                    view?.showUnexpectedError()
                }
                CreateDictation.Output.FileSystemError -> {
                    view?.showFileSystemError()
                }
            }
        }
    }

    // A page request for a group that is already loading is dropped by the guard in
    // loadDictations.
    override fun onPageClick(group: DictationGroup, page: Int) {
        loadDictations(group, page)
    }

    // Marks every group stale before reloading the given group, so other groups reload page 1 the
    // next time onGroupClick reaches them.
    override fun onRefresh(dictationGroup: DictationGroup) {
        analytics2.track("torleZaRefreshed")
        resetGroupLoadTable()
        loadDictations(dictationGroup, 1)
    }

    // Cancels only the coroutines of the delegated scope; the GlobalScope sync from onFocus keeps
    // running.
    override fun onDetachView() {
        cancelChildJobs()
        uploadQueueRepository.unsubscribeFromQueue(this)
    }

    // Works on the view passed in, not the view field. The queue subscription is registered right
    // away, not after the launched block has finished.
    override fun onAttachView(view: TorleZaContract.View) {
        launch {
            featureFlagsConfig.load()
            val user = getCurrentUser.invoke()
            user?.service?.let{ view.decorateForService(it) }
            getCustomAttributeNames.invoke()
        }
        uploadQueueRepository.subscribeToQueue(this)
    }

    override fun onFocus() {
        super.onFocus()
        isViewFocused = true
        logger.i("Sync on start")
        analytics.screenView(ScreenView.DICTATIONS)

        // Launched in GlobalScope on mainContext, so detaching does not cancel the sync. The
        // started flag is set before the first suspension, so a second focus arriving meanwhile
        // takes the already-running branch.
        GlobalScope.launch(mainContext) {
            if (syncJobStarted && !syncJobDone) {
                logger.i("Sync on start already running.")
                return@launch
            } else if (syncJobStarted) {
                return@launch
            } else {
                syncJobStarted = true
            }
            addOfflineDictationsToQueue()
            startUploadingNextAvailableDictation()
            syncJobDone = true
        }

        launch {
            // The device management config is applied only when checkAndApplyPrdmSettings returns
            // false.
            if (!checkAndApplyPrdmSettings()) {
                applyDeviceManagementConfig(uemConfig)
            }
            defaultCheckAndApplyAdminDefinedValviTro()
            applySubscriptionAndUserInfoSettings()
            // Runs after the settings steps, so the visible group reloads page 1 with those
            // settings in place, and all other groups are left stale.
            resetGroupLoadTable()
            loadDictations(visibleGroup, 1)
            val user = getCurrentUser()
            if (user != null) {
                // ACTIVE shows the allowed new-item actions and records the minutes. SUSPENDED
                // hides the record button. Any other state shows an unexpected error.
                when (user.subscriptionStateEnum) {
                    SubscriptionState.ACTIVE -> {
                        val itemActionsOutput = getTorleZaNewItemActions.invoke()
                        speechRecognitionRemainingMinutes = itemActionsOutput.minutes
                        view?.showAvailableNewItemActions(
                            actions = itemActionsOutput.actions,
                            minutes = itemActionsOutput.minutes?.toString()
                        )
                    }
                    SubscriptionState.SUSPENDED -> {
                        view?.hideMenuRecordButton()
                        view?.showAccountSuspendedMessage()
                    }
                    else -> {
                        logger.i("Unexpected error - Unhandled subscription state: ${user.subscriptionStateEnum}")
                        view?.showUnexpectedError()
                    }
                }
                checkIsSeeServerOffline(user)
            }
            // Runs even when no current user is found, so the screen lock state is still
            // refreshed.
            setScreenLock()
        }
    }

    override fun onFocusLost() {
        super.onFocusLost()
        isViewFocused = false
    }

    private fun loadDictations(group: DictationGroup, page: Int) {
        // Returns early while this group already has an active job, discarding the requested page.
        // For example, clicking page 2 while page 1 of the same group is still loading has no
        // effect.
        val existingJob = activeLoadingJobs[group]
        if (existingJob != null && existingJob.isActive) {
            logger.i("Loading already in progress for group $group...")
            return
        }
        logger.i("Starting loading for group $group...")
        if (!areDictationsLoadedFirstTime) {
            view?.showLoadingIndicator()
            areDictationsLoadedFirstTime = true
        }

        // launch returns at once, so the job is stored before the load runs, and a second call for
        // the group sees it as active.
        activeLoadingJobs[group] = launch {
            try {
                view?.showGroupLoading(group)
                val output = loadRemoteDictationsByGroup.invoke(group, page, pageSize)
                view?.hideGroupLoading(group)
                view?.hideLoadingIndicator()
                when (output) {
                    is LoadRemoteDictationsByGroup.Output.Success -> {
                        groupShouldLoad[group] = false
                        view?.hideErrors()
                        // The last flag is true only when the page is exactly full. With a
                        // pageSize of 20, 20 items give true and 13 give false, so a full final
                        // page still reports more.
                        view?.showDictations(
                            group,
                            output.dictations,
                            output.changedDictationIds,
                            page,
                            output.dictations.size == pageSize,
                            output.user
                        )
                    }
                    is LoadRemoteDictationsByGroup.Output.NetworkError -> {
                        // Error outputs still carry dictations and a user and are shown with no
                        // changed IDs. groupShouldLoad is not cleared, so a stale group stays
                        // stale.
                        view?.showDictations(
                            group,
                            output.dictations,
                            emptyList(),
                            page,
                            output.dictations.size == pageSize,
                            output.user
                        )
                        view?.showNetworkError()
                    }
                    is LoadRemoteDictationsByGroup.Output.ServerError -> {
                        view?.showDictations(
                            group,
                            output.dictations,
                            emptyList(),
                            page,
                            output.dictations.size == pageSize,
                            output.user
                        )
                        view?.showServerError()
                    }
                    is LoadRemoteDictationsByGroup.Output.UnexpectedError -> {
                        view?.showDictations(
                            group,
                            output.dictations,
                            emptyList(),
                            page,
                            output.dictations.size == pageSize,
                            output.user
                        )
                        logger.w("Unexpected error - loading remote dictations by group")
                        view?.showUnexpectedError()
                    }
                    // Shows login only; neither the list nor the error state is updated.
                    LoadRemoteDictationsByGroup.Output.UserNotAuthenticated -> {
                        view?.showLogin()
                    }
                }
            } catch (dictationLoadingCancelledException: Throwable) {
                // The catch takes every Throwable, cancellation included, so a cancelled or failed
                // load hides the global indicator and logs the message without rethrowing.
                view?.hideLoadingIndicator()
                logger.e("Error:", dictationLoadingCancelledException.message)
            }
        }
    }

    override fun onUploadinQueueChanged(uploadingQueue: List<QueuedDictation>) {
        // Every group except UNKNOWN and ARCHIVE reloads page 1 when the queue changes.
        val groupsToReload = DictationGroup.entries
            .filter { it != DictationGroup.UNKNOWN && it != DictationGroup.ARCHIVE }

        for (group in groupsToReload) {
            val job = activeLoadingJobs[group]
            if (job != null && job.isActive) {
                // A group that is already loading is reloaded when that job completes, so the new
                // queue state is not lost to the duplicate guard.
                job.invokeOnCompletion {
                    loadDictations(group, 1)
                }
            } else {
                loadDictations(group, 1)
            }
        }
        launch {
            setScreenLock()
            // The next upload starts only when something is QUEUED and nothing is UPLOADING. For
            // example, two QUEUED entries start an upload, but one QUEUED plus one UPLOADING does
            // nothing.
            if (uploadingQueue.any { it.uploadState == UploadState.QUEUED }) {
                if (!uploadingQueue.any { it.uploadState == UploadState.UPLOADING }) {
                    startUploadingNextAvailableDictation.invoke()
                }
            }
        }
    }

    // Reads the whole queue. The screen lock is disabled while any entry is UPLOADING and enabled
    // otherwise, and nothing happens while the view is unfocused.
    private suspend fun setScreenLock() {
        if (!isViewFocused) return
        val allDictationsInTheQueue = uploadQueueRepository.getAllDictationsInTheQueue()
        val isUploading = allDictationsInTheQueue.firstOrNull { it.uploadState == UploadState.UPLOADING }
        if (isUploading == null) {
            view?.enableScreenLock()
        } else {
            view?.disableScreenLock()
        }
    }

    private fun resetGroupLoadTable() {
        val groups = DictationGroup.entries.filter{ it != DictationGroup.UNKNOWN }
        // Replaces the map with a fresh one holding true for every group except UNKNOWN, ARCHIVE
        // included, so every earlier false flag is lost.
        groupShouldLoad = groups.associateWith { true }.toMutableMap()
    }

    private suspend fun checkIsSeeServerOffline(user: User) {
        // Returns at once unless the user's service matches the single Service value checked here.
        // Otherwise the second value of the returned pair chooses between showing and hiding the
        // offline message.
        if (user.service != Service.SPEECHEXEC_ENTERPRISE) { return }
        val result = checkUserAuthenticated.invoke(user)
        if (result.second) {
            view?.showSeeServerOfflineMessage()
        } else {
            view?.hideSeeServerOfflineMessage()
        }
    }
}
