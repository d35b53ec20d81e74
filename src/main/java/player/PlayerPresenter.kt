/*
 * Drives an audio player screen: user input from the view becomes calls on an AudioFilePlayer, and
 * the player's callbacks become view updates. The presenter registers itself as the player's
 * listener when it is built, so start, pause, prepared and error events come back through the
 * onPlayback and onPlayer methods. Selecting a dictation first clears temporary files, then runs
 * the transcription lookup and the audio preparation in parallel coroutines on the main-context
 * scope. Progress monitoring and hold-to-seek share the time display, so each hold gesture stops
 * monitoring and restarts it only after its seek job has finished.
 */
package player

import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.usecase.GetAttachmentFiles
import valvitro.usecase.GetAttachmentFileForPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import player.usecase.ContinuousSeek
import player.usecase.GetDictationAudioFile
import player.usecase.MonitorPlaybackProgress
import util.audio.AudioFilePlayer
import util.io.usecase.DeleteAppTemporaryFiles
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope
import kotlin.coroutines.CoroutineContext

internal class PlayerPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val monitorPlaybackProgress: MonitorPlaybackProgress,
    private val continuousSeek: ContinuousSeek,
    private val getDictationAudioFile: GetDictationAudioFile,
    private val deleteAppTemporaryFiles: DeleteAppTemporaryFiles,
    private val getAttachmentFiles: GetAttachmentFiles,
    private val getAttachmentFileForPreview: GetAttachmentFileForPreview,
    private val player: AudioFilePlayer
) : PlayerContract.Presenter, PresenterCoroutineScope, AudioFilePlayer.Listener {

    override var view: PlayerContract.View? = null

    private val mainScope = MainContextScope(mainContext, logger)

    /**
     * Holds the running progress job, or null when nothing is being monitored;
     * startMonitoringPlaybackProgress cancels any existing job first, so only one job updates the
     * time at a time.
     */
    private var monitorProgressJob: Job? = null
    /**
     * Set when a hold starts. On hold stop it is cancelled and joined before monitoring resumes.
     */
    private var continuousSeekJob: Job? = null

    /**
     * onPlayerPrepared reads this with !!, so it relies on a dictation having been selected before
     * the player reports that it is prepared.
     */
    private var dictation: Dictation? = null
    /**
     * Set only when a preview file is found and cleared on close; while it is null,
     * onTranscriptionFileClick does nothing.
     */
    private var transcriptionFile: AttachmentFile? = null

    init {
        player.addListener(this)
    }

    override fun onPlayClick() {
        view?.showPauseButton()
        // The button stays disabled until the player confirms the change through onPlaybackStarted
        // or onPlaybackPaused, which enable it again.
        view?.disablePlayPauseButton()
        player.play()
    }

    override fun onPauseClick() {
        view?.showPlayButton()
        view?.disablePlayPauseButton()
        player.pause()
    }

    override fun onFastForwardClick() {
        player.seek(player.durationMilliseconds)
        // The time is set here directly because progress monitoring may not be running.
        view?.showCurrentTimeMilliseconds(player.durationMilliseconds)
    }

    override fun onFastForwardHoldStart() {
        // Monitoring is stopped so its periodic updates cannot overwrite the positions the hold
        // seek reports.
        stopMonitoringPlaybackProgress()

        // Fast-forward passes 500L here and rewind passes -500L; the rest of the two hold gestures
        // is the same.
        continuousSeekJob = continuousSeek(
            50L,
            500L,
            this,
            { view?.showUnexpectedError() },
            { view?.showCurrentTimeMilliseconds(it) }
        )
    }

    override fun onFastForwardHoldStop() {
        // A coroutine is used so that join can suspend. Waiting for the seek job to end keeps its
        // last position update from arriving after monitoring has restarted.
        launch {
            continuousSeekJob?.cancel()
            continuousSeekJob?.join()
            continuousSeekJob = null

            startMonitoringPlaybackProgress()
        }
    }

    override fun onSeekDragStarted() {
        logger.d("seek started")
        // On drag finish monitoring restarts only while playing; otherwise it starts again from
        // onPlaybackStarted, so while paused the dragged position is not overwritten.
        stopMonitoringPlaybackProgress()
    }

    override fun onSeekDragFinished(timeMilliseconds: Long) {
        logger.d("seek finished")
        player.seek(timeMilliseconds)
        // While paused, monitoring is left off and starts again from onPlaybackStarted.
        if (player.isPlaying) startMonitoringPlaybackProgress()
    }

    override fun onRewindClick() {
        player.seek(0)
        view?.showCurrentTimeMilliseconds(0)
    }

    override fun onRewindHoldStart() {
        stopMonitoringPlaybackProgress()

        continuousSeekJob = continuousSeek(
            50L,
            -500L,
            this,
            { view?.showUnexpectedError() },
            { view?.showCurrentTimeMilliseconds(it) }
        )
    }

    override fun onRewindHoldStop() {
        launch {
            continuousSeekJob?.cancel()
            continuousSeekJob?.join()
            continuousSeekJob = null

            startMonitoringPlaybackProgress()
        }
    }

    override fun onDictationSelected(dictation: Dictation) {

        logger.i("Dictation selected: $dictation")

        this.dictation = dictation
        //clear any prev timer before choosing a new dictation
        stopMonitoringPlaybackProgress()

        view?.disablePlayPauseButton()
        view?.hideWaveform()

        // The transcription lookup and the audio load run as separate coroutines, so a failure in
        // one does not stop the other from updating the view. Temporary files are cleared once
        // before both, so a file either writes out for this dictation is not removed afterwards.
        val temporaryFilesCleared = launch { deleteAppTemporaryFiles() }
        launch {
            temporaryFilesCleared.join()
            try {
                val attachmentFiles = getAttachmentFiles(dictation)
                logger.d("debug logger: attachmentFiles: $attachmentFiles")
                // If several attachments are transcriptions, only the first one is used.
                val transcriptionFile = attachmentFiles
                    .firstOrNull { it.attachment.category == DictationFileCategory.TRANSCRIPTION }
                if (transcriptionFile != null){
                    logger.d("debug logger: attachmentFiles: ${transcriptionFile.attachment.category}")
                    // A null preview result hides the button instead of showing it.
                    val attachmentFile = getAttachmentFileForPreview(transcriptionFile)
                    logger.d("debug logger: attachmentFiles: $attachmentFile")
                    if (attachmentFile != null){
                        this@PlayerPresenter.transcriptionFile = attachmentFile
                        view?.showTranscriptionFileButton()
                    }
                    else view?.hideTransriptionFileButton()
                }
                else view?.hideTransriptionFileButton()
            } catch (e: Exception){
                // Any failure in the lookup hides the button and is logged, so it does not
                // propagate to the scope.
                logger.e("Exception in coroutine context ${e.message}")
                view?.hideTransriptionFileButton()
            }
        }

        launch {
            temporaryFilesCleared.join()
            val audioFile = getDictationAudioFile(dictation)
            // With no audio file, an error is shown and prepare is never called, so the play
            // button stays disabled from the step above.
            val path = audioFile?.absolutePath ?: run {
                logger.i("view $view")
                view?.showUnexpectedError()
                return@launch
            }
            // Readiness comes back through onPlayerPrepared.
            player.prepare(path)
        }
    }


    private fun stopMonitoringPlaybackProgress() {
        logger.d("Stopping monitoring playback progress: $monitorProgressJob")
        monitorProgressJob?.cancel()
        monitorProgressJob = null
    }

    private fun startMonitoringPlaybackProgress() {
        stopMonitoringPlaybackProgress()
        logger.d("Starting monitoring playback progress")
        monitorProgressJob = monitorPlaybackProgress(
            this,
            { view?.showUnexpectedError() },
            { view?.showCurrentTimeMilliseconds(it) }
        )
    }

    /**
     * Cancels the child jobs of the main-context scope, which stops coroutines launched from this
     * presenter.
     */
    override fun onDetachView() = cancelChildJobs()

    override fun onAttachView(view: PlayerContract.View) {
        view.disablePlayPauseButton()
        view.hideWaveform()
        // When a dictation exists, the transcription button keeps the state the lookup set.
        if (dictation == null) {
            logger.e("Dictation is null")
            view.hideTransriptionFileButton()
        }
    }

    override fun onTranscriptionFileClick() {
        transcriptionFile?.let {view?.showTransriptionPreview(it)}
    }

    override fun onClosePlayerClick() {
        launch {
            // The steps run in order: reset the player, delete temporary files, then close the
            // view last.
            player.reset()
            deleteAppTemporaryFiles()
            transcriptionFile = null
            view?.closePlayer()
        }
    }

    override fun onPlaybackPaused() {
        view?.showPlayButton()
        view?.enablePlayPauseButton()
        stopMonitoringPlaybackProgress()
    }

    override fun onPlaybackStarted() {
        view?.showPauseButton()
        view?.enablePlayPauseButton()
        startMonitoringPlaybackProgress()
    }

    override fun onPlayerPrepared() {
        launch {
            val dictation = dictation!!
            // The file is fetched again only to get the path for the waveform.
            val audioFile = getDictationAudioFile(dictation)
            val path = audioFile?.absolutePath ?: run {
                view?.showUnexpectedError()
                return@launch
            }
            // Playback position starts at the end. For a 12000 ms dictation, both the duration and
            // the current time read 12000.
            player.seek(player.durationMilliseconds)

            // Enable play button only if the audio is more than 500 milliseconds
            if (player.durationMilliseconds > 500) {
                view?.showPlayButton()
                view?.enablePlayPauseButton()
                view?.showWaveform(path)
            }

            // This runs for any length, so a 400 ms file shows its duration but gets no waveform
            // and no enabled play button.
            view?.showDurationMilliseconds(player.durationMilliseconds)
            view?.showCurrentTimeMilliseconds(player.durationMilliseconds)
        }
    }

    override fun onPlayerError(message: String) {
        view?.showUnexpectedError()
        view?.enablePlayPauseButton()
        // The click handlers switch the button before the player acts, so after an error it is
        // reset to match whether the player is actually playing.
        if (player.isPlaying) view?.showPauseButton()
        else view?.showPlayButton()
        logger.e("Player error!", message)
    }

    override fun cancelChildJobs() = mainScope.cancelChildJobs()
    /**
     * launch calls in this class run in mainScope's context, so cancelChildJobs reaches them.
     */
    override val coroutineContext: CoroutineContext get() = mainScope.coroutineContext
}
