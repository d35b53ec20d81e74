/*
 * Shows a bottom sheet where one dictation's audio can be played, scrubbed, cropped to a chosen
 * range, or have that range deleted. The fragment is the passive view of a trim presenter kept in
 * a view model. Button, seek-bar and touch events go to the presenter, which calls back the show,
 * enable and disable methods and finally cropRecording or deleteRecording. Those two rewrite the
 * audio file at its own path, cutting pieces into cache files with WavFileUtil, then report
 * success or failure to the presenter. initView must run before the presenter can act, since it
 * restores the dictation and creates and attaches the presenter; the seek bars and waveform share
 * a millisecond scale once setAudioDuration sets their maximum.
 */
package com.philips.dictation.speechlive.recorder

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.FragmentDictationTrimBinding
import com.philips.dictation.speechlive.util.audio.CheapSoundFile
import com.philips.dictation.speechlive.util.audio.WavFileUtil
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.DateTimeUtil
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.extensions.showTooltip
import com.philips.dictation.speechlive.util.extensions.writeFileOnInternalStorage
import torleza.entity.Dictation
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recorder.RecorderTrimContract
import timber.log.Timber
import util.appContext
import util.log.Logger
import util.presentation.BaseView

/**
 * Serves as both the presenter's view contract and the seek-bar listener for all three bars;
 * onProgressChanged only logs, so the presenter learns a bar's position only when a drag starts or
 * stops.
 */
class DictationTrimFragment : BaseBottomSheetFragment<FragmentDictationTrimBinding>(),
    RecorderTrimContract.View, SeekBar.OnSeekBarChangeListener {

    /**
     * The dictation being edited; its audioSettings supply the file extension, sample rate,
     * channel count and bits per sample used when cutting audio. It is set by newInstance or,
     * after recreation, copied back from the view model in initView.
     */
    private lateinit var tempDictation: Dictation
    /**
     * One helper instance handles every duration, trim and combine call of this fragment.
     */
    private val wavFileUtil = WavFileUtil()
    internal val logger: Logger = SpeechLiveApp.componentRegistry.logger("DictationTrimView")

    /**
     * Scoped to this fragment, so it and the dictation and presenter it holds survive
     * configuration changes; the lookup is deferred until first use.
     */
    val viewModel: DictationTrimViewModel by lazy {
        ViewModelProvider(this)[DictationTrimViewModel::class.java]
    }

    companion object {
        /**
         * The dictation is set only through this factory; a fragment recreated by the system takes
         * it from its view model. A fragment made any other way reaches initView with
         * tempDictation uninitialised.
         */
        fun newInstance(dictation: Dictation) = DictationTrimFragment().apply {
            tempDictation = dictation
        }
    }

    override fun getTheme(): Int {
        return R.style.DictationTrimTheme
    }

    override val isSheetDraggable: Boolean
        get() = false

    override fun bind(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentDictationTrimBinding.inflate(inflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Listeners are set before the presenter exists, but each reaches it through a safe call
        // on viewModel.presenter, so an event arriving first is dropped instead of failing.
        initListeners()

        // A sheet recreated by the system, as on rotation, gets its dictation back from the view
        // model.
        if (viewModel.dictation == null) viewModel.dictation = tempDictation else tempDictation = viewModel.dictation!!
        // A new presenter is built on every initView, including after recreation, and replaces the
        // one in the view model before this view attaches to it.
        viewModel.presenter =
            SpeechLiveApp.componentRegistry.recorderTrimPresenter(tempDictation)
        viewModel.presenter?.attachView(this)
    }

    /**
     * This also fires for programmatic changes such as those from showCurrentTimeMilliseconds, so
     * it only logs and never calls the presenter.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Timber.d("SeekbarProgress: $progress")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        Timber.d("onStartTrackingTouch")
        // The bar id decides which drag the presenter hears about; a null bar or any other id
        // matches no branch and is ignored.
        when (seekBar?.id) {
            R.id.seek_bar -> viewModel.presenter?.onPlayerCursorDragStarted()
            R.id.seekBarStartTrim -> viewModel.presenter?.onFirstEdgeMarkerDragStarted()
            R.id.seekBarEndTrim -> viewModel.presenter?.onSecondEdgeMarkerDragStarted()
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Timber.d("onStopTrackingTouch")
        when (seekBar?.id) {
            // Progress is in milliseconds because setAudioDuration sets each bar's max to the
            // duration, so a thumb released at 4500 on a 9000 max reports 4500 ms.
            R.id.seek_bar -> viewModel.presenter?.onPlayerCursorDragFinished(seekBar.progress.toLong())
            R.id.seekBarStartTrim -> viewModel.presenter?.onFirstEdgeMarkerDragFinished(seekBar.progress.toLong())
            R.id.seekBarEndTrim -> viewModel.presenter?.onSecondEdgeMarkerDragFinished(seekBar.progress.toLong())
        }
    }

    override fun closeRecorderCrop() {
        Timber.d("closeRecorderCrop")
        dismiss()
    }

    override fun showDeleteWarning() {
        Timber.d("showDeleteWarning")
        // The dialog is launched on the main dispatcher inside the lifecycle scope, so it can be
        // requested from any thread, and the launch is cancelled once the fragment's lifecycle
        // ends.
        lifecycleScope.launch(Dispatchers.Main) {
            MaterialDialog(requireContext()).show {
                title(R.string.dictation_action_delete)
                message(R.string.dictation_trim_delete_warning)
                positiveButton(R.string.dictation_action_delete) {
                    // Only the positive button reaches the presenter; cancel just closes the
                    // dialog and the audio is left untouched.
                    viewModel.presenter?.onDeleteWarningAccepted()
                }
                negativeButton(R.string.general_cancel)
            }
        }
    }

    override fun showCropWarning() {
        Timber.d("showCropWarning")
        lifecycleScope.launch(Dispatchers.Main) {
            MaterialDialog(requireContext()).show {
                title(R.string.dictation_crop)
                message(R.string.dictation_trim_crop_warning)
                positiveButton(R.string.dictation_crop) {
                    // As with delete, cancelling changes nothing, and the presenter is told only
                    // when the crop is confirmed.
                    viewModel.presenter?.onCropWarningAccepted()
                }
                negativeButton(R.string.general_cancel)
            }
        }
    }

    override fun showCurrentTimeMilliseconds(timeMilliseconds: Long) {
        Timber.d("showCurrentTimeMilliseconds")
        // The player bar follows playback; setting progress here triggers onProgressChanged, which
        // only logs, so the update does not loop back into the presenter.
        binding.tvCurrentTime.text = DateTimeUtil.getCurrentDuration(timeMilliseconds)
        binding.seekBar.progress = timeMilliseconds.toInt()
    }

    override fun showStartTimeMilliseconds(timeMilliseconds: Long) {
        Timber.d("showStartTimeMilliseconds")
        binding.tvStartTime.text = DateTimeUtil.getDuration(timeMilliseconds)
        // The waveform draws its trim edges from the same millisecond value the label shows.
        binding.waveformSeekBar.startTrimPosition = timeMilliseconds.toInt()
    }

    override fun showEndTimeMilliseconds(timeMilliseconds: Long) {
        Timber.d("showEndTimeMilliseconds")
        binding.tvTotalTime.text = DateTimeUtil.getDuration(timeMilliseconds)
        binding.waveformSeekBar.endTrimPosition = timeMilliseconds.toInt()
    }

    override fun showPlayButton() {
        Timber.d("showPlayButton")
        // isSelected stores the play state: false means the play icon is showing and a click calls
        // onPlayClick.
        binding.btnPlayPause.isSelected = false
    }

    override fun showPauseButton() {
        Timber.d("showPauseButton")
        binding.btnPlayPause.isSelected = true
    }

    override fun showWaveform(dictationAudioPath: String) {
        Timber.d("showWaveform")
        val recordFile = File(dictationAudioPath)

        // Missing files and files under 128 bytes return before any view is changed, so neither
        // the player bar nor the placeholder appears.
        if (!recordFile.exists()) {
            Timber.e("File does not exist at path: $dictationAudioPath")
            return
        }
        if (recordFile.length() < 128) {
            Timber.e("File too small to parse, size: ${recordFile.length()} bytes")
            return
        }

        // The player bar and a dashed placeholder appear at once; the placeholder is swapped for
        // the waveform only after parsing succeeds.
        binding.seekBar.show()
        binding.dashedLine.show()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Parsing runs on the IO dispatcher; a null result ends the coroutine and leaves
                // the dashed line in place.
                val soundFile = CheapSoundFile.create(recordFile, null) ?: return@launch
                withContext(Dispatchers.Main) {
                    binding.waveformSeekBar.setSoundFile(soundFile)
                    binding.waveformSeekBar.invalidate()
                    binding.dashedLine.hide()
                    binding.waveformSeekBar.show()
                }
            } catch (exception: Exception) {
                // A parse error is only logged, and the dashed placeholder stays visible instead
                // of the waveform.
                logger.e("waveform loading error: ${exception.message}")
            }
        }
    }

    override fun enablePlayPauseButton() {
        Timber.d("enablePlayPauseButton")
        binding.btnPlayPause.enableWithAlpha()
    }

    override fun disablePlayPauseButton() {
        Timber.d("disablePlayPauseButton")
        binding.btnPlayPause.disableWithAlpha()
    }

    override fun enableRewindButton() {
        Timber.d("enableRewindButton")
        binding.imgRew.enableWithAlpha()
    }

    override fun disableRewindButton() {
        Timber.d("disableRewindButton")
        binding.imgRew.disableWithAlpha()
    }

    override fun enableFastForwardButton() {
        Timber.d("enableFastForwardButton")
        binding.imgFwd.enableWithAlpha()
    }

    override fun disableFastForwardButton() {
        Timber.d("disableFastForwardButton")
        binding.imgFwd.disableWithAlpha()
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")
        // Unlike the two warnings, this dialog is shown directly, so the caller must already be on
        // the main thread with the fragment attached, since requireContext throws otherwise.
        MaterialDialog(requireContext()).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun enableCropButton() {
        Timber.d("enableCropButton")
        binding.btnCrop.enableWithAlpha()
    }

    override fun disableCropButton() {
        Timber.d("disableCropButton")
        binding.btnCrop.disableWithAlpha()
    }

    override fun disableCancelButton() {
        Timber.d("disableCancelButton")
        binding.btnCancel.disableWithAlpha()
    }

    override fun enableCancelButton() {
        Timber.d("enableCancelButton")
        binding.btnCancel.enableWithAlpha()
    }

    override fun enableDeleteButton() {
        Timber.d("enableDeleteButton")
        binding.btnDelete.enableWithAlpha()
    }

    override fun disableDeleteButton() {
        Timber.d("disableDeleteButton")
        binding.btnDelete.disableWithAlpha()
    }

    @SuppressLint("CheckResult")
    override fun deleteRecording(
        dictationAudioPath: String,
        beginTimeMilliseconds: Long,
        endTimeMilliseconds: Long
    ) {
        // Removes the range between the two times and keeps the audio around it. For a 10000 ms
        // file with begin 3000 and end 5000, the parts 0–3000 and 5000–10000 are joined into an
        // 8000 ms file at the same path.
        Timber.d("deleteRecording")
        val baseAudioFile = File(dictationAudioPath)
        val audioSettingsData = tempDictation.audioSettings
        // The total duration bounds the second trim, which runs from the end time to the end of
        // the file.
        val baseFileDuration = wavFileUtil.getDurationFromAudioFile(baseAudioFile)
        Timber.d("Base file duration: $baseFileDuration")
        Timber.d("Starting with settings: startTime - $beginTimeMilliseconds, endTime - $endTimeMilliseconds, sampleRate - ${audioSettingsData.sampleRateHz}, numOfChannels - ${audioSettingsData.channels}, audioFormat - ${audioSettingsData.bitsPerSample}")

        // Three cache files get random names with the dictation's extension so repeated edits do
        // not collide; the two part files are deleted after a successful combine.
        val tempCombinedFile = writeFileOnInternalStorage(appContext.cacheDir, "${UUID.randomUUID()}.${audioSettingsData.type.extension}")
        val firstPartFile = writeFileOnInternalStorage(appContext.cacheDir, "${UUID.randomUUID()}.${audioSettingsData.type.extension}")
        val secondPartFile = writeFileOnInternalStorage(appContext.cacheDir, "${UUID.randomUUID()}.${audioSettingsData.type.extension}")

        Timber.d("Starting with trimming first part of dictation")
        // Both trims run before the try block, so only exceptions from combining, deleting and
        // renaming reach the catch clauses below.
        wavFileUtil.trimAudioFile(baseAudioFile, firstPartFile, 0F, beginTimeMilliseconds.toFloat())
        Timber.d("Starting with trimming second part of dictation")
        wavFileUtil.trimAudioFile(baseAudioFile, secondPartFile, endTimeMilliseconds.toFloat(), baseFileDuration.toFloat())

        try {
            Timber.d("Combine audio files")
            // The first part precedes the second, so the kept audio stays in time order.
            val allAudioFiles: ArrayList<File> = arrayListOf(firstPartFile!!, secondPartFile!!)
            // The combined file is written with the dictation's own sample rate, channel count and
            // bit depth.
            wavFileUtil.combineAudioFiles(allAudioFiles, tempCombinedFile!!, audioSettingsData.sampleRateHz, audioSettingsData.channels, audioSettingsData.bitsPerSample)
            Timber.d("Delete files")
            // The original is deleted before the rename because File.renameTo may fail when the
            // target exists on some file systems. If the rename fails, the temp file is copied
            // into place instead. The log below prints the temp path, because a File object keeps
            // its old path after a rename.
            baseAudioFile.delete()
            Timber.d("Rename file")
            if (!tempCombinedFile.renameTo(baseAudioFile)) tempCombinedFile.copyTo(baseAudioFile, overwrite = true)
            Timber.d("New file name path: ${tempCombinedFile.absolutePath}")
            firstPartFile.delete()
            secondPartFile.delete()

            // Reached only after the new file is in place at the original path and both part files
            // are deleted.
            viewModel.presenter?.onDeleteOperationCompleted()
        } catch (fileNotFoundException: FileNotFoundException) {
            viewModel.presenter?.apply {
                fileNotFoundException.printStackTrace()
                // Both failure paths report in the same way, passing Unit's string form as the
                // message.
                onCropDeleteOperationFailed(Unit.toString())
            }
        } catch (ioException: IOException) {
            viewModel.presenter?.apply {
                ioException.printStackTrace()
                onCropDeleteOperationFailed(Unit.toString())
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun cropRecording(
        dictationAudioPath: String,
        beginTimeMilliseconds: Long,
        endTimeMilliseconds: Long
    ) {
        Timber.d("cropRecording")
        // Keeps only the range between the two times. For a 10000 ms file with begin 3000 and end
        // 5000, a 2000 ms file replaces the original at the same path.
        val baseAudioFile = File(dictationAudioPath)
        val audioSettingsData = tempDictation.audioSettings
        val baseFileDuration = wavFileUtil.getDurationFromAudioFile(baseAudioFile)
        Timber.d("Base file duration: $baseFileDuration")
        Timber.d("Starting with settings: startTime - $beginTimeMilliseconds, endTime - $endTimeMilliseconds, sampleRate - ${audioSettingsData.sampleRateHz}, numOfChannels - ${audioSettingsData.channels}, audioFormat - ${audioSettingsData.bitsPerSample}")

        val tempCroppedAudioFile = writeFileOnInternalStorage(appContext.cacheDir, "${UUID.randomUUID()}.${audioSettingsData.type.extension}")

        Timber.d("Starting with trimming")
        // As in deleteRecording, the trim runs outside the try, so its exceptions are not handled
        // by the catch clauses here.
        wavFileUtil.trimAudioFile(baseAudioFile, tempCroppedAudioFile, beginTimeMilliseconds.toFloat(), endTimeMilliseconds.toFloat())

        try {
            Timber.d("Delete files")
            // The same delete-then-rename-or-copy step as in deleteRecording moves the cropped
            // file to the original path.
            baseAudioFile.delete()

            Timber.d("Rename file")
            if (!tempCroppedAudioFile!!.renameTo(baseAudioFile)) tempCroppedAudioFile.copyTo(baseAudioFile, overwrite = true)

            Timber.d("New file name path: ${tempCroppedAudioFile.absolutePath}")
            viewModel.presenter?.onCropOperationCompleted()

        } catch (fileNotFoundException: FileNotFoundException) {
            viewModel.presenter?.apply {
                fileNotFoundException.printStackTrace()
                onCropDeleteOperationFailed(Unit.toString())
            }
        } catch (ioException: IOException) {
            viewModel.presenter?.apply {
                ioException.printStackTrace()
                onCropDeleteOperationFailed(Unit.toString())
            }
        }
    }

    override fun setAudioDuration(durationMilliseconds: Long) {
        Timber.d("setAudioDuration")
        // All three bars and the waveform share one millisecond scale. For a 60000 ms file each
        // max is 60000, the player thumb starts at 30000, and the trim markers start at 0 and
        // 60000.
        binding.seekBar.max = durationMilliseconds.toInt()
        binding.seekBarStartTrim.max = durationMilliseconds.toInt()
        binding.seekBarEndTrim.max = durationMilliseconds.toInt()

        // The player cursor starts midway rather than at zero, and both trim markers start at the
        // file's edges.
        binding.seekBar.progress = (durationMilliseconds / 2).toInt()
        binding.seekBarStartTrim.progress = 0
        binding.seekBarEndTrim.progress = durationMilliseconds.toInt()

        binding.waveformSeekBar.maxProgress = durationMilliseconds.toInt()
        binding.waveformSeekBar.startTrimPosition = 0
        binding.waveformSeekBar.endTrimPosition = durationMilliseconds.toInt()
    }

    private fun initListeners() {
        // Clicks only forward to the presenter; which buttons are active is decided by it through
        // the enable and disable methods.
        binding.btnCancel.setOnClickListener { viewModel.presenter?.onCancelClick() }
        binding.btnDelete.setOnClickListener { viewModel.presenter?.onDeleteClick() }
        // Long presses on delete and crop show a tooltip with the action's name and return true,
        // so the click does not also fire on release.
        binding.btnDelete.setOnLongClickListener {
            val text =getString(R.string.dictation_action_delete)
            showTooltip(it, text)
            true
        }
        binding.btnCrop.setOnLongClickListener {
            val text =getString(R.string.dictation_crop)
            showTooltip(it, text)
            true
        }
        binding.btnCrop.setOnClickListener { viewModel.presenter?.onCropClick() }


        binding.btnPlayPause.setOnClickListener {
            // The call is chosen from the selected state that showPlayButton and showPauseButton
            // maintain.
            if (binding.btnPlayPause.isSelected) viewModel.presenter?.onPauseClick() else viewModel.presenter?.onPlayClick()
        }

        // Forward and rewind use raw touch listeners instead of click listeners, so a tap and a
        // held press can be told apart.
        binding.imgFwd.setOnTouchListener { v, event -> onTouch(v,event) }
        binding.imgRew.setOnTouchListener{ v, event -> onTouch(v,event) }

        handleSeekBars()
    }

    /**
     * These flags are set once a 700 ms hold has started continuous seeking, then read and reset
     * on release to choose between a hold stop and a single step.
     */
    var isLongPressingFastForward = false
    var isLongPressingRewind = false
    /**
     * Holds the pending hold detection for the current press; each ACTION_DOWN replaces it.
     */
    private var longPressJob: Job? = null

    // A press held for 700 ms on forward/rewind starts continuous seeking
    private suspend fun longPress(view: View) {
        // If ACTION_UP cancels the job before the delay ends, neither flag is set and the release
        // counts as a tap.
        longPressJob = lifecycleScope.launch {
            delay(700)
            if(view == binding.imgFwd) {
                isLongPressingFastForward = true
                viewModel.presenter?.onFastForwardHoldStart()
            } else if(view == binding.imgRew) {
                isLongPressingRewind = true
                viewModel.presenter?.onRewindHoldStart()
            }
        }
    }

    /**
     * Traced for forward: a release at 400 ms cancels the job, the flag is still false, and
     * onForwardClick runs. A release at 900 ms finds the flag set, so onFastForwardHoldStop runs
     * and the flag is cleared. Other actions such as MOVE do nothing.
     */
    suspend fun longClicking(view : View, event: MotionEvent?, callBack: (view : View) -> Unit) {
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            longPress(view)
        }
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            longPressJob?.cancel()
            longPressJob = null
            callBack(view)
        }
    }

    private fun onTouch(v: View, event: MotionEvent): Boolean {
        // Each touch event starts its own coroutine on the main thread in the lifecycle scope;
        // returning true consumes every event, so the view's own touch handling does not run.
        lifecycleScope.launch {
            if (v == binding.imgFwd) {
                longClicking(v, event) {
                    if (isLongPressingFastForward) {
                        viewModel.presenter?.onFastForwardHoldStop()
                        isLongPressingFastForward = false
                    } else {
                        viewModel.presenter?.onForwardClick()
                    }
                }
            } else if (v == binding.imgRew) {
                longClicking(v, event) {
                    if (isLongPressingRewind) {
                        viewModel.presenter?.onRewindHoldStop()
                        isLongPressingRewind = false
                    } else {
                        viewModel.presenter?.onRewindClick()
                    }
                }
            }
            else {
                // Only the two buttons above register this listener, so this branch is reached
                // only if another view is given it.
                v.performClick()
            }
        }
        return true
    }

    private fun handleSeekBars() {
        val sb = binding.seekBar // target seek bar
        val sbStartTrim = binding.seekBarStartTrim // target seek bar
        val sbEndTrim = binding.seekBarEndTrim // target seek bar
        val sbEventsReceiver = binding.seekBarEventsReceiver // receives touch events and forwards them to the nearest seek bar

        // This fragment listens to all three bars, and the id checks in the tracking callbacks
        // tell them apart.
        sb.setOnSeekBarChangeListener(this)
        sbStartTrim.setOnSeekBarChangeListener(this)
        sbEndTrim.setOnSeekBarChangeListener(this)

        // After a 200 ms hold, moves drag the nearest thumb; a quick tap goes to the player seek bar
        var pressed = false
        // These locals are captured by the receiver's listener and carry state across the events
        // of one gesture; ACTION_DOWN resets them.
        var handler: Handler? = null
        val r = Runnable { pressed = true }
        var target: SeekBar? = null

        sbEventsReceiver.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new main-looper handler is made for each press, and its runnable sets
                    // pressed after 200 ms unless UP or CANCEL removes it first. Resetting pressed
                    // after posting still leaves it false until the runnable runs later on this
                    // same thread.
                    handler = Handler(Looper.getMainLooper())
                    handler?.postDelayed(r, 200L)
                    pressed = false
                    val pressPosition = event.x
                    // Despite their names, these are thumb centre positions: each bar's left edge
                    // plus the centre of its thumb bounds.
                    val sbSbThumbWidth = sb.left + sb.thumb.bounds.exactCenterX()
                    val sbStartTrimSbThumbWidth = sbStartTrim.left + sbStartTrim.thumb.bounds.exactCenterX()
                    val sbEndTrimSbThumbWidth = sbEndTrim.left + sbEndTrim.thumb.bounds.exactCenterX()
                    // The player bar wins only when it is strictly closer than both trim thumbs;
                    // otherwise the nearer trim thumb wins, and a tie goes to the end bar. For a
                    // press at 100 with thumbs at 300, 90 and 500, the distances are 200, 10 and
                    // 400, so the start trim bar is the target.
                    target = if (Math.abs(pressPosition - sbSbThumbWidth) < Math.abs(pressPosition - sbStartTrimSbThumbWidth) && Math.abs(pressPosition - sbSbThumbWidth) < Math.abs(
                            pressPosition - sbEndTrimSbThumbWidth
                        )
                    ) sb else if (Math.abs(pressPosition - sbStartTrimSbThumbWidth) < Math.abs(
                            pressPosition - sbEndTrimSbThumbWidth
                        )
                    ) sbStartTrim else sbEndTrim
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves before the 200 ms hold are dropped, so a quick swipe drags no thumb.
                    if (pressed) {
                        target?.onTouchEvent(event)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler?.removeCallbacks(r)
                    // A release before the hold ends goes to the player bar whatever target was
                    // picked; after a hold it goes to the target so its drag completes.
                    if (!pressed) {
                        sb.onTouchEvent(event)
                    } else {
                        target?.onTouchEvent(event)
                    }
                    pressed = false
                    target = null
                }
            }
            true
        }

        // On the trim bars the parent is stopped from intercepting while a thumb is pressed or
        // dragged. On UP or CANCEL the event is passed to the bar and the interception lock is
        // released.
        val sbImpostorTouchListener = View.OnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    view.onTouchEvent(event)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    view.onTouchEvent(event)
                    true
                }
                else -> {
                    true
                }
            }
        }

        // Only the trim bars get this listener; the player bar keeps its default touch handling.
        sbStartTrim.setOnTouchListener(sbImpostorTouchListener)
        sbEndTrim.setOnTouchListener(sbImpostorTouchListener)
    }
}
