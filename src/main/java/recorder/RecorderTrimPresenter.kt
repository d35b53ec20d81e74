/*
 * Lets the user pick a range of a dictation's audio and either keep only that range (crop) or
 * remove it (delete), while playing the file through an AudioFilePlayer. onAttachView reloads the
 * dictation, resolves the audio path and prepares the player, and onPlayerPrepared then seeks to
 * the cursor and shows the waveform. While playback runs, a progress-monitoring job moves the
 * cursor and pauses the player when it crosses a marker. Crop and delete hand the path and range
 * to the view, and the view's completion callbacks move the temp file into the working copy, store
 * the new duration and close the screen. The cursor, both marker times, workingCopy,
 * dictationAudioPath and the two job fields are state shared by all handlers.
 */
package recorder

import torleza.entity.Dictation
import torleza.usecase.GetDictationById
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import player.usecase.ContinuousSeek
import player.usecase.GetDictationAudioFile
import player.usecase.MonitorPlaybackProgress
import recorder.usecase.MoveTempFileToWorkingCopy
import recorder.usecase.UpdateDictationOnAudioChange
import util.analytics.Analytics
import util.audio.AudioFilePlayer
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * Acts as the contract's presenter, a coroutine scope for its own launches and use cases, and a
 * listener for player events.
 */
class RecorderTrimPresenter(
    private val mainContext: CoroutineContext,
    private var workingCopy: Dictation,
    private val getDictationAudioFile: GetDictationAudioFile,
    private val continuousSeek: ContinuousSeek,
    private val player: AudioFilePlayer,
    private val getDictationById: GetDictationById,
    private val moveTempFileToWorkingCopy: MoveTempFileToWorkingCopy,
    private val updateDictationOnAudioChange: UpdateDictationOnAudioChange,
    private val monitorPlaybackProgress: MonitorPlaybackProgress,
    private val analytics: Analytics,
    override val logger: Logger
) : RecorderTrimContract.Presenter,
    PresenterCoroutineScope,
    AudioFilePlayer.Listener {

    /**
     * Supplies coroutineContext and cancelChildJobs, so every launch in this class runs in this
     * scope.
     */
    private val mainContextScope = MainContextScope(mainContext, logger)

    /**
     * Every use goes through a safe call, so UI updates are skipped while no view is set.
     */
    override var view: RecorderTrimContract.View? = null

    // current playing time in milliseconds
    private var currentTimeMilliseconds = workingCopy.durationMilliseconds / 2

    // first edge marker time in milliseconds
    private var firstMarkerTimeMilliseconds = 0L

    // second edge marker time in milliseconds
    private var secondMarkerTimeMilliseconds = workingCopy.durationMilliseconds

    // job for monitoring playback progress
    private var monitorPlaybackProgressJob: Job? = null

    // previous played time value, for checking edge markers
    private var previousMonitoredTime = 0L

    // job for continuous seek
    private var continuousSeekJob: Job? = null


    // absolute path of the dictation audio file used for trimming
    private var dictationAudioPath: String? = null

    /**
     * Markers can be dragged past each other, so the begin and end getters sort them. For example,
     * first 8000 and second 3000 give begin 3000 and end 8000.
     */
    private fun getBeginMarkerTimeMilliseconds() =
        if (firstMarkerTimeMilliseconds < secondMarkerTimeMilliseconds) firstMarkerTimeMilliseconds
        else secondMarkerTimeMilliseconds

    private fun getEndMarkerTimeMilliseconds() =
        if (firstMarkerTimeMilliseconds < secondMarkerTimeMilliseconds) secondMarkerTimeMilliseconds
        else firstMarkerTimeMilliseconds



    /**
     * Registers before prepare is ever called, so onPlayerPrepared and the playback callbacks
     * reach this presenter.
     */
    init {
        player.addListener(this)
    }

    override fun cancelChildJobs() = mainContextScope.cancelChildJobs()

    override fun onCancelClick() {
        analytics.trimCancelClick()
        view?.closeRecorderCrop()
    }

    override fun onRewindClick() {
        logger.i("onRewindClick")
        analytics.trimRewindClick()
        // Jumps back to the nearest marker strictly behind the cursor, otherwise to 0. With begin
        // 3000 and end 8000, a cursor at 9000 goes to 8000, at 8000 or 5000 it goes to 3000, and
        // at 3000 it goes to 0.
        val newPosition = when {
            currentTimeMilliseconds > getEndMarkerTimeMilliseconds() -> getEndMarkerTimeMilliseconds()
            currentTimeMilliseconds > getBeginMarkerTimeMilliseconds() -> getBeginMarkerTimeMilliseconds()
            else -> 0L
        }

        // The cursor is set locally because, while paused, no monitoring job is running to report
        // the new position.
        player.seek(newPosition)
        // set value locally
        currentTimeMilliseconds = newPosition
        // immediately notify the view
        view?.showCurrentTimeMilliseconds(currentTimeMilliseconds)
    }

    override fun onForwardClick() {
        logger.i("onForwardClick")
        analytics.trimFastForwardClick()
        // Mirrors rewind. With begin 3000, end 8000 and duration 60000, a cursor at 1000 goes to
        // 3000, at 5000 it goes to 8000, and at 8000 it goes to 60000.
        val newPosition = when {
            currentTimeMilliseconds < getBeginMarkerTimeMilliseconds() -> getBeginMarkerTimeMilliseconds()
            currentTimeMilliseconds < getEndMarkerTimeMilliseconds() -> getEndMarkerTimeMilliseconds()
            else -> workingCopy.durationMilliseconds
        }

        player.seek(newPosition)
        // set value locally
        currentTimeMilliseconds = newPosition
        // immediately notify the view
        view?.showCurrentTimeMilliseconds(currentTimeMilliseconds)
    }

    override fun onDeleteClick() {
        view?.showDeleteWarning()
    }

    /**
     * With no resolved path, only an error is shown and the controls stay enabled.
     */
    override fun onDeleteWarningAccepted() {
        val dictationPath = dictationAudioPath ?: run {
            view?.showUnexpectedError()
            return
        }

        // The controls stay disabled until onCropDeleteOperationFailed re-enables them, or a
        // completion callback closes the screen.
        view?.disableCropButton()
        view?.disableDeleteButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButton()
        view?.disableFastForwardButton()

        // The view removes the range from begin to end. For analytics, duration 60000 with range
        // 3000..8000 reports 60 and 5. Integer division truncates, so 5999 ms counts as 5.
        view?.deleteRecording(
            dictationPath,
            getBeginMarkerTimeMilliseconds(),
            getEndMarkerTimeMilliseconds()
        )
        // The second value reported is the length of the selected range, both in seconds.
        analytics.trimDeleteClick(
            workingCopy.durationMilliseconds / 1000,
            (getEndMarkerTimeMilliseconds() - getBeginMarkerTimeMilliseconds()) / 1000
        )
    }

    override fun onCropClick() {
        view?.showCropWarning()
    }

    override fun onCropWarningAccepted() {
        val dictationPath = dictationAudioPath ?: run {
            view?.showUnexpectedError()
            return
        }

        view?.disableCropButton()
        view?.disableDeleteButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButton()
        view?.disableFastForwardButton()

        // The view keeps only the range from begin to end. The same example reports 60 and (60000
        // - 5000) / 1000 = 55.
        view?.cropRecording(
            dictationPath,
            getBeginMarkerTimeMilliseconds(),
            getEndMarkerTimeMilliseconds()
        )

        // Crop keeps the selected range, so what is trimmed is the rest, in seconds.
        analytics.tripCropClick(
            workingCopy.durationMilliseconds / 1000,
            (workingCopy.durationMilliseconds - (getEndMarkerTimeMilliseconds() - getBeginMarkerTimeMilliseconds())) / 1000
        )
    }


    /**
     * The transport buttons stay disabled until onPlaybackStarted re-enables them.
     */
    override fun onPlayClick() {
        logger.i("onPlayClick")
        view?.showPauseButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButton()
        view?.disableFastForwardButton()
        player.play()
    }

    /**
     * The transport buttons stay disabled until onPlaybackPaused re-enables them.
     */
    override fun onPauseClick() {
        logger.i("onPauseClick")
        view?.showPlayButton()
        view?.disablePlayPauseButton()
        view?.disableRewindButton()
        view?.disableFastForwardButton()
        player.pause()
    }

    /**
     * Stops progress updates so they don't move the cursor during the drag. Monitoring restarts
     * only in onPlaybackStarted.
     */
    override fun onPlayerCursorDragStarted() {
        logger.i("onPlayerCursorDragStarted")
        stopMonitoringPlaybackProgress()
    }

    /**
     * The cursor and label are updated before the seek, so the view does not wait on the player.
     */
    override fun onPlayerCursorDragFinished(timeMilliseconds: Long) {
        logger.i("onPlayerCursorDragFinished: $timeMilliseconds")
        this.currentTimeMilliseconds = timeMilliseconds
        view?.showCurrentTimeMilliseconds(currentTimeMilliseconds)
        player.seek(timeMilliseconds)
    }

    override fun onFirstEdgeMarkerDragStarted() {
        logger.i("onFirstEdgeMarkerDragStarted")
    }

    /**
     * The value is stored unsorted, because the begin and end getters order the two markers.
     * showTime refreshes the range labels, and the button check re-evaluates the new selection.
     */
    override fun onFirstEdgeMarkerDragFinished(timeMilliseconds: Long) {
        logger.i("onFirstEdgeMarkerDragFinished: $timeMilliseconds")
        firstMarkerTimeMilliseconds = timeMilliseconds
        showTime()
        checkDeleteAndCropButtonAvailability()
    }

    override fun onSecondEdgeMarkerDragStarted() {
        logger.i("onSecondEdgeMarkerDragStarted")
    }

    override fun onSecondEdgeMarkerDragFinished(timeMilliseconds: Long) {
        logger.i("onSecondEdgeMarkerDragFinished: $timeMilliseconds")
        secondMarkerTimeMilliseconds = timeMilliseconds
        showTime()
        checkDeleteAndCropButtonAvailability()
    }

    /**
     * Monitoring is stopped so its updates don't fight the seek steps. The use case steps forward
     * SEEK_VALUE_MILLISECONDS every SEEK_ITERATION_PERIOD_MILLISECONDS, and its callback keeps the
     * cursor and label in step. The returned job is kept so the hold stop can end it.
     */
    override fun onFastForwardHoldStart() {
        logger.i("onFastForwardHoldStart")
        stopMonitoringPlaybackProgress()
        continuousSeekJob = continuousSeek.invoke(
            SEEK_ITERATION_PERIOD_MILLISECONDS,
            SEEK_VALUE_MILLISECONDS,
            this,
            { view?.showUnexpectedError() },
            {
                currentTimeMilliseconds = it
                view?.showCurrentTimeMilliseconds(it)
            }
        )
    }

    /**
     * Cancels and then joins inside a coroutine, so the field is cleared only after the seek job
     * has finished.
     */
    override fun onFastForwardHoldStop() {
        logger.i("onFastForwardHoldStop")
        launch {
            continuousSeekJob?.cancel()
            continuousSeekJob?.join()
            continuousSeekJob = null
        }
    }

    /**
     * Same as fast forward with a negated step, so each iteration moves 500 ms backward.
     */
    override fun onRewindHoldStart() {
        logger.i("onRewindHoldStart")
        stopMonitoringPlaybackProgress()
        continuousSeekJob = continuousSeek.invoke(
            SEEK_ITERATION_PERIOD_MILLISECONDS,
            -SEEK_VALUE_MILLISECONDS,
            this,
            { view?.showUnexpectedError() },
            {
                currentTimeMilliseconds = it
                view?.showCurrentTimeMilliseconds(it)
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

    /**
     * Stops the monitoring job first, then cancels every coroutine launched in this scope.
     */
    override fun onDetachView() {
        stopMonitoringPlaybackProgress()
        cancelChildJobs()
    }

    override fun onAttachView(view: RecorderTrimContract.View) {
        // Uses the passed view for setAudioDuration and the view property for everything else. The
        // `!!` throws if the dictation can't be found. A null audio file leaves dictationAudioPath
        // null, which later handlers report as an error.
        launch {
            // reload the working copy to get the latest dictation duration
            workingCopy = getDictationById.invoke(workingCopy.id)!!

            dictationAudioPath = getDictationAudioFile.invoke(workingCopy)?.absolutePath
            // Only recordings longer than 500 ms get a duration and a prepared player. The button
            // check still runs for shorter ones. Cursor and markers keep the values derived from
            // the constructor's workingCopy and are not reset by this reload.
            if (workingCopy.durationMilliseconds > 500L) {
                view.setAudioDuration(workingCopy.durationMilliseconds)
                preparePlayer()
            }
            checkDeleteAndCropButtonAvailability()
        }
    }

    /**
     * Readiness comes back asynchronously through onPlayerPrepared.
     */
    private suspend fun preparePlayer() {
        logger.i("preparePlayer")
        val dictationPath = dictationAudioPath ?: run {
            view?.showUnexpectedError()
            return
        }

        player.prepare(dictationPath)
    }

    /**
     * Crop and delete are re-enabled through the selection check rather than unconditionally.
     */
    override fun onPlaybackPaused() {
        logger.i("onPlaybackPaused")
        view?.showPlayButton()

        view?.enablePlayPauseButton()
        view?.enableRewindButton()
        view?.enableFastForwardButton()
        checkDeleteAndCropButtonAvailability()
        view?.enableCancelButton()
        stopMonitoringPlaybackProgress()
    }

    /**
     * Editing and cancel are disabled during playback, so crop or delete can't start while audio
     * plays.
     */
    override fun onPlaybackStarted() {
        logger.i("onPlaybackStarted")
        view?.showPauseButton()

        view?.enablePlayPauseButton()
        view?.enableRewindButton()
        view?.enableFastForwardButton()

        view?.disableCropButton()
        view?.disableDeleteButton()
        view?.disableCancelButton()

        startMonitoringPlaybackProgress()
    }

    override fun onPlayerPrepared() {
        logger.i("onPlayerPrepared")
        // Restores the saved cursor, half the duration at first, and enables the transport only
        // once the player can accept commands.
        launch {
            val dictationPath = dictationAudioPath ?: run {
                logger.i("path: $dictationAudioPath is null onPlayerPrepared")
                view?.showUnexpectedError()
                return@launch
            }
            player.seek(currentTimeMilliseconds)

            view?.showPlayButton()

            view?.enablePlayPauseButton()
            view?.enableRewindButton()
            view?.enableFastForwardButton()
            view?.showWaveform(dictationPath)
            showTime()
        }
    }

    /**
     * Re-enables play/pause so the user can retry. The buttons and waveform are chosen by whether
     * the player still reports playing.
     */
    override fun onPlayerError(message: String) {
        logger.e("onPlayerError: $message")
        launch {
            view?.showUnexpectedError()
            view?.enablePlayPauseButton()
            if (player.isPlaying) {
                view?.showPauseButton()
                dictationAudioPath?.let { view?.showWaveform(it) }
            } else {
                view?.showPlayButton()
            }
        }
    }

    /**
     * Restores the controls that the crop and delete confirmations disabled. Crop and delete go
     * through the selection check again. Cancel is not touched here.
     */
    override fun onCropDeleteOperationFailed(message: String) {
        logger.e("onCropDeleteOperationFailed $message")
        view?.showUnexpectedError()
        checkDeleteAndCropButtonAvailability()
        view?.enablePlayPauseButton()
        view?.enableRewindButton()
        view?.enableFastForwardButton()
    }

    /**
     * The new duration is the kept range. A range of 3000..8000 stores 5000 ms.
     */
    override fun onCropOperationCompleted() {
        launch {
            getDictationAudioFile.invoke(workingCopy)?.let {
                moveTempFileToWorkingCopy.invoke(it, workingCopy)
            }

            workingCopy = updateDictationOnAudioChange.invoke(
                workingCopy,
                getEndMarkerTimeMilliseconds() - getBeginMarkerTimeMilliseconds()
            )


            // exit recorder editor
            view?.closeRecorderCrop()
        }

    }

    /**
     * The new duration is the old one minus the removed range. Deleting 3000..8000 from 60000 ms
     * stores 55000 ms. workingCopy is read before it is reassigned.
     */
    override fun onDeleteOperationCompleted() {
        launch {
            getDictationAudioFile.invoke(workingCopy)?.let {
                moveTempFileToWorkingCopy.invoke(it, workingCopy)
            }


            workingCopy = updateDictationOnAudioChange.invoke(
                workingCopy, workingCopy.durationMilliseconds -
                        (getEndMarkerTimeMilliseconds() - getBeginMarkerTimeMilliseconds())
            )

            // exit recorder editor
            view?.closeRecorderCrop()
        }
    }

    override val coroutineContext: CoroutineContext get() = mainContextScope.coroutineContext

    /**
     * Safe to call with no job running. Nulling the field lets the next start tell there is no
     * job.
     */
    private fun stopMonitoringPlaybackProgress() {
        logger.i("stopMonitoringPlaybackProgress")
        monitorPlaybackProgressJob?.cancel()
        monitorPlaybackProgressJob = null
    }

    private fun startMonitoringPlaybackProgress() {
        logger.i("startMonitoringPlaybackProgress")
        // Stopping first guarantees a single monitoring job at a time.
        stopMonitoringPlaybackProgress()
        monitorPlaybackProgressJob =
            monitorPlaybackProgress.invoke(
                this,
                { view?.showUnexpectedError() },
                { currentTime: Long ->
                    currentTimeMilliseconds = currentTime
                    view?.showCurrentTimeMilliseconds(currentTime)

                    // Pauses only when a single small step crosses a marker from below. With begin
                    // 3000, a step from 2900 to 3050 (150 < 200) pauses. A jump from 1000 to 3050
                    // (2050) does not, so seeks past a marker don't stop playback.
                    if (previousMonitoredTime < getBeginMarkerTimeMilliseconds() &&
                        currentTime >= getBeginMarkerTimeMilliseconds() &&
                        currentTime - previousMonitoredTime < MAX_TIME_DIFFERENCE_MILLISECONDS
                    ) {
                        player.pause()
                    } else if (previousMonitoredTime < getEndMarkerTimeMilliseconds() &&
                        currentTime >= getEndMarkerTimeMilliseconds() &&
                        currentTime - previousMonitoredTime < MAX_TIME_DIFFERENCE_MILLISECONDS
                    ) {
                        player.pause()
                    }
                    // Kept across restarts. It starts at 0 and is never reset when monitoring
                    // begins again.
                    previousMonitoredTime = currentTime
                }
            )
    }

    /**
     * Shows the sorted range, whatever order the markers were dragged in.
     */
    private fun showTime() {
        view?.showCurrentTimeMilliseconds(currentTimeMilliseconds)
        view?.showStartTimeMilliseconds(getBeginMarkerTimeMilliseconds())
        view?.showEndTimeMilliseconds(getEndMarkerTimeMilliseconds())
    }

    /**
     * Delete needs a selection of at least MINIMAL_AUDIO_DURATION_MILLISECONDS. Crop is disabled
     * when the range is within 10 ms of both ends. With duration 60000, begin 5 and end 59995
     * disable crop, while begin 3000 enables it.
     */
    private fun checkDeleteAndCropButtonAvailability() {
        // disable delete when the selection is shorter than the minimal length
        if (getEndMarkerTimeMilliseconds() - getBeginMarkerTimeMilliseconds() <
            MINIMAL_AUDIO_DURATION_MILLISECONDS
        ) {
            view?.disableDeleteButton()
        } else {
            view?.enableDeleteButton()
        }
        // disable crop when the selection covers (almost) the whole recording
        if (getBeginMarkerTimeMilliseconds() - MINIMAL_AUDIO_DURATION_MILLISECONDS <= 0 &&
            getEndMarkerTimeMilliseconds() + MINIMAL_AUDIO_DURATION_MILLISECONDS >= workingCopy.durationMilliseconds
        ) {
            view?.disableCropButton()
        } else {
            view?.enableCropButton()
        }
    }

    /**
     * All values are in milliseconds and are used by the selection check, marker-crossing
     * detection and continuous seek above.
     */
    companion object {
        /**
         * minimal selection length
         */
        const val MINIMAL_AUDIO_DURATION_MILLISECONDS = 10L

        /**
         * maximal possible difference between previous and actual playback time update value
         */
        const val MAX_TIME_DIFFERENCE_MILLISECONDS = 200L

        /**
         * time between iterations of performance continuous seek action
         */
        const val SEEK_ITERATION_PERIOD_MILLISECONDS = 50L

        /**
         * shift for time value during one continuous seek iteration
         */
        const val SEEK_VALUE_MILLISECONDS = 500L
    }
}
