/*
 * Connects the recorder screen's views to a presenter that makes the decisions. Taps go out as
 * presenter calls, and the presenter answers through the RecorderContract.View methods, which only
 * change widgets, open dialogs or ask for permissions. The dictation arrives through a static
 * field set by start and is moved into the view model in initView. The presenter built from it is
 * kept there too, so a recreated screen attaches to the same one. The view is detached while the
 * properties or trim sheet is open and on destroy; dialog answers and permission results go back
 * to the presenter, or are dropped when it is null.
 */
package com.philips.dictation.speechlive.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.ActivityRecorderBinding
import com.philips.dictation.speechlive.properties.ValviTroFragment
import com.philips.dictation.speechlive.util.base.BaseActivity
import com.philips.dictation.speechlive.util.extensions.DateTimeUtil
import com.philips.dictation.speechlive.util.extensions.composeEmail
import com.philips.dictation.speechlive.util.extensions.disableWithAlpha
import com.philips.dictation.speechlive.util.extensions.enableWithAlpha
import com.philips.dictation.speechlive.util.extensions.getUriForFilePath
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show
// The typist selection piece has the View method's own name, which the member would shadow.
import com.philips.dictation.speechlive.recorder.showTypistSelection as showTypistSelector
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import recorder.RecorderContract
import recorder.RecorderDoneAction
import timber.log.Timber
import torleza.entity.Assignee
import torleza.entity.Dictation
import torleza.entity.SpeechRecognitionLanguage
import util.audio.AudioFileRecorder
import util.log.Logger

/**
 * The recorder screen: records, plays, winds and trims one dictation's audio and finishes it
 * through the done actions (typist, transcription service, speech recognition, draft, e-mail).
 * The presenter lives in [RecorderViewModel]; the extension files beside this class (touch and
 * hold handling, waveform loading, the send and language selectors) work on its members.
 */
class RecorderActivity : BaseActivity<ActivityRecorderBinding>(), RecorderContract.View {

    /**
     * Scoped to this activity's ViewModelStore, so the dictation and presenter it holds survive
     * recreation such as rotation and are cleared when the screen finishes.
     */
    val viewModel: RecorderViewModel by lazy {
        ViewModelProvider(this)[RecorderViewModel::class.java]
    }
    internal val logger: Logger = SpeechLiveApp.componentRegistry.logger("RecorderView")

    var isLongPressingFastForward = false
    var isLongPressingRewind = false
    /**
     * The pending hold started by a DOWN in longClicking; the matching UP cancels and clears it.
     */
    private var longPressJob: Job? = null

    /**
     * What the send selector offers, as last shown by the presenter; minutes is the remaining
     * speech recognition time, null when no limit applies.
     */
    var recorderDoneActions: List<RecorderDoneAction> = emptyList()
    var remainingMinutes: String? = null

    /**
     * Mirrors the record button's selected state and is set only by showStopRecordingButton and
     * showRecordButton; it decides whether a tap on that button pauses or starts recording.
     */
    private var isRecording = false

    /** The dictation's title as last shown by the presenter, empty when it has none. */
    private var shownTitle = ""

    /** The settings lock the mode: the mode controls stay disabled when the action buttons come back. */
    private var isRecorderModeLocked = false

    /** Set while initView asks the presenter for the modes it offers, so that no mode list opens. */
    private var isAskingForRecorderModes = false

    /**
     * Registered while the activity is constructed, as the result API requires before the activity
     * starts; the answer goes to the presenter and is dropped if there is none.
     */
    private val bluetoothPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) viewModel.presenter?.onBluetoothConnectPermissionRequestGranted()
            else viewModel.presenter?.onBluetoothConnectPermissionRequestDenied()
        }

    /**
     * The same pattern for the microphone; showRecordingPermissionRequest launches it only when
     * the permission is not held yet.
     */
    private val recordingPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) viewModel.presenter?.onRecordingPermissionRequestGranted()
            else viewModel.presenter?.onRecordingPermissionRequestDenied()
        }

    /**
     * The trim sheet takes the presenter's place while it is open; when it goes, the presenter gets
     * this view back and reloads the dictation the trim has changed.
     */
    private val trimClosedCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            // Only the trim sheet's end counts, and not while the activity is finishing, so a
            // closing screen is never handed back to the presenter.
            if (f is DictationTrimFragment && !isFinishing) {
                viewModel.presenter?.attachView(this@RecorderActivity)
            }
        }
    }

    // region setup

    override fun bind(inflater: LayoutInflater): ActivityRecorderBinding = ActivityRecorderBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        // The handed-over dictation is taken only when the view model has none, so a recreated
        // screen keeps the view model's copy, which showValviTro may have replaced.
        if (viewModel.dictation.value == null) {
            viewModel.dictation.value = tempDictation
        }
        // With no dictation from either source the screen closes at once, and the return leaves
        // initView before any presenter, listener or callback is set up.
        val dictation = viewModel.dictation.value ?: run {
            Timber.w("RecorderActivity opened without a dictation")
            finish()
            return
        }
        // A recreated screen keeps its presenter (and with it the recorder and player it drives).
        if (viewModel.presenter == null) {
            // The extra tells the presenter whether the dictation already existed; when it is
            // absent the dictation counts as new.
            viewModel.presenter = SpeechLiveApp.componentRegistry.recorderPresenter(
                dictation, intent.getBooleanExtra(ARG_IS_EXISTING_DICTATION, false)
            )
        }
        // The inline progress view starts hidden; only showProgress reveals it.
        binding.progressView.root.hide()
        initListeners()
        // Registered without recursion, so only sheets shown directly on this manager, such as the
        // one from showTrimOverlay, are seen.
        supportFragmentManager.registerFragmentLifecycleCallbacks(trimClosedCallback, false)
        // Attached after the listeners are set, so anything the presenter shows on attach lands on
        // a fully wired screen.
        viewModel.presenter?.attachView(this)
        // The presenter hands out its modes only with the mode list; the mode icons offer the same.
        isAskingForRecorderModes = true
        // While the flag is set, showRecorderModeSelector only updates the delete-rest icon and
        // returns. The flag is cleared right after, so only a call made during onRecorderModeClick
        // itself is muted, and a later call opens the list.
        viewModel.presenter?.onRecorderModeClick()
        isAskingForRecorderModes = false
    }

    override fun onResume() {
        super.onResume()
        // The app is told first that a recorder screen is in front, and then the presenter gets
        // focus.
        SpeechLiveApp.activityWithRecorderResumed()
        viewModel.presenter?.onFocus()
    }

    override fun onPause() {
        // The reverse of onResume, done before super.onPause.
        SpeechLiveApp.activityWithRecorderPaused()
        viewModel.presenter?.onFocusLost()
        super.onPause()
    }

    override fun onDestroy() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(trimClosedCallback)
        // Unregistering first keeps a sheet destroyed during teardown from attaching the view
        // again; the presenter itself stays in the view model for a recreated screen.
        viewModel.presenter?.detachView()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly; closing is left to the
        // presenter, which can call closeRecorder.
        viewModel.presenter?.onCloseClick()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        // The collapse icon and Back take the same path.
        binding.imgCollapse.setOnClickListener { viewModel.presenter?.onCloseClick() }
        // The title text and the edit icon both open the same editor.
        binding.title.setOnClickListener { showTitleEditor() }
        binding.btnEditTitle.setOnClickListener { showTitleEditor() }
        binding.propertiesTitle.setOnClickListener { viewModel.presenter?.onShowValviTroClick() }
        binding.recorderModeTitle.setOnClickListener { viewModel.presenter?.onRecorderModeClick() }
        binding.tvWindingSpeed.setOnClickListener { viewModel.presenter?.onWindingSpeedButtonClick() }
        binding.ivWindingSpeed.setOnClickListener { viewModel.presenter?.onWindingSpeedButtonClick() }

        // The isRecording flag, kept in step with the button state, picks which presenter call a
        // tap makes.
        binding.imgStartStopRec.setOnClickListener {
            if (isRecording) viewModel.presenter?.onPauseRecordingClick() else viewModel.presenter?.onRecordClick()
        }
        binding.imgPlayPause.setOnClickListener {
            // Selected means the pause button is shown, so a click pauses.
            if (binding.imgPlayPause.isSelected) viewModel.presenter?.onPauseClick() else viewModel.presenter?.onPlayClick()
        }
        // The wind buttons use a touch listener rather than a click listener, so press and release
        // reach onWindTouch separately, together with the touched view.
        binding.imgFwd.setOnTouchListener { v, event -> onWindTouch(v, event) }
        binding.imgRew.setOnTouchListener { v, event -> onWindTouch(v, event) }
        binding.ivSkipBackward.setOnClickListener { viewModel.presenter?.onSkipBackwardClick() }
        binding.ivSkipForward.setOnClickListener { viewModel.presenter?.onSkipForwardClick() }

        // The mode icons select a mode directly, without the list dialog.
        binding.iconInsertRoot.setOnClickListener { viewModel.presenter?.onRecorderModeSelected(AudioFileRecorder.Mode.INSERT) }
        binding.iconOverwriteRoot.setOnClickListener { viewModel.presenter?.onRecorderModeSelected(AudioFileRecorder.Mode.OVERWRITE) }
        binding.iconAppendRoot.setOnClickListener { viewModel.presenter?.onRecorderModeSelected(AudioFileRecorder.Mode.APPEND) }
        binding.iconDeleteRestRoot.setOnClickListener {
            viewModel.presenter?.onRecorderModeSelected(AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST)
        }

        // Finish opens the send selector built from the actions the presenter last reported in
        // showAvailableRecorderDoneActions.
        binding.iconFinish.setOnClickListener { showSendDictationSelector() }
        binding.iconSave.setOnClickListener { viewModel.presenter?.onSaveAsDraftClick() }
        binding.iconSendToEmail.setOnClickListener { viewModel.presenter?.onSendToEmailClick() }
        binding.iconTrash.setOnClickListener { viewModel.presenter?.onDeleteClick() }
        binding.iconTrim.setOnClickListener { viewModel.presenter?.onTrimClick() }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags update the label, since showCurrentTimeMilliseconds sets the label
                // itself. Progress is in milliseconds because showDurationMilliseconds sets max to
                // the duration: with max 90000, a drag to 45000 shows the 45-second point.
                if (fromUser) binding.tvCurrentTime.text = DateTimeUtil.getCurrentDuration(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                viewModel.presenter?.onSeekDragStarted()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Only the release position is sent; positions during the drag change just the
                // label.
                viewModel.presenter?.onSeekDragFinished(seekBar.progress.toLong())
            }
        })
    }

    /**
     * Each touch of the wind buttons is handled in its own coroutine; the events are consumed, so
     * the buttons' own click handling never runs.
     */
    private fun onWindTouch(v: View, event: MotionEvent): Boolean {
        // Launched on the lifecycle scope, so a handler still running is cancelled when the screen
        // is destroyed.
        lifecycleScope.launch { handleTouch(v, event) }
        return true
    }

    /**
     * DOWN schedules the hold (see holdAfterLongPress); UP cancels a hold that has not started yet
     * and runs the callback, which stops a running hold or counts the touch as a click.
     */
    suspend fun longClicking(view: View?, event: MotionEvent?, callBack: (view: View?) -> Unit) {
        // A null event matches neither branch and is ignored, as are MOVE and every other action.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // The hold runs in the lifecycle scope, so either the UP below or the screen's
            // destruction stops it.
            longPressJob = lifecycleScope.launch { holdAfterLongPress(view) }
        }
        if (event?.action == MotionEvent.ACTION_UP) {
            longPressJob?.cancel()
            longPressJob = null
            // The callback runs on every UP, whether or not a hold happened.
            callBack(view)
        }
    }

    private fun showTitleEditor() {
        MaterialDialog(this).show {
            title(R.string.general_add_a_title)
            // Prefilled from shownTitle rather than the TextView, which shows the add-a-title
            // string when the title is empty; the typed text goes to the presenter only when OK is
            // pressed.
            input(prefill = shownTitle) { _, text ->
                viewModel.presenter?.onTitleChange(text.toString())
            }
            positiveButton(R.string.general_ok)
            negativeButton(R.string.general_cancel)
        }
    }

    private fun showMessage(title: Int, message: Int) {
        MaterialDialog(this).show {
            title(title)
            message(message)
            positiveButton(R.string.general_ok)
        }
    }
    // endregion

    // region RecorderContract.View: controls

    override fun enableRecordStopButton() {
        binding.imgStartStopRec.enableWithAlpha()
    }

    override fun disableRecordStopButton() {
        binding.imgStartStopRec.disableWithAlpha()
    }

    override fun enablePlayPauseButton() {
        binding.imgPlayPause.enableWithAlpha()
    }

    override fun disablePlayPauseButton() {
        binding.imgPlayPause.disableWithAlpha()
    }

    override fun enableForwardButtons() {
        binding.imgFwd.enableWithAlpha()
        binding.ivSkipForward.enableWithAlpha()
    }

    override fun disableForwardButtons() {
        binding.imgFwd.disableWithAlpha()
        binding.ivSkipForward.disableWithAlpha()
    }

    override fun enableRewindButtons() {
        binding.imgRew.enableWithAlpha()
        binding.ivSkipBackward.enableWithAlpha()
    }

    override fun disableRewindButtons() {
        binding.imgRew.disableWithAlpha()
        binding.ivSkipBackward.disableWithAlpha()
    }

    override fun enableActionButtons() {
        binding.recordingActionsBar.show()
        (listOf(binding.iconFinish, binding.iconSave, binding.iconSendToEmail, binding.iconTrash, binding.iconTrim,
            binding.propertiesTitle) + modeControls()).forEach { it.enableWithAlpha() }
        // enableWithAlpha has just enabled the mode controls too; when locked they are disabled
        // again, so the lock set by showSelectedRecorderMode survives.
        if (isRecorderModeLocked) modeControls().forEach { it.isEnabled = false }
    }

    /**
     * Disabling ignores the lock, because locked controls end up disabled either way.
     */
    override fun disableActionButtons() {
        (listOf(binding.iconFinish, binding.iconSave, binding.iconSendToEmail, binding.iconTrash, binding.iconTrim,
            binding.propertiesTitle) + modeControls()).forEach { it.disableWithAlpha() }
    }

    /** The mode title and the mode icons. */
    private fun modeControls(): List<View> = listOf(binding.recorderModeTitle, binding.iconInsertRoot,
        binding.iconOverwriteRoot, binding.iconAppendRoot, binding.iconDeleteRestRoot)

    override fun showPauseButton() {
        // The play/pause click handler reads the selected state to choose between pause and play.
        binding.imgPlayPause.isSelected = true
    }

    override fun showPlayButton() {
        binding.imgPlayPause.isSelected = false
    }

    override fun showStopRecordingButton() {
        // The flag and the button state change together, so the next tap pauses.
        isRecording = true
        binding.imgStartStopRec.isSelected = true
    }

    override fun showRecordButton() {
        isRecording = false
        binding.imgStartStopRec.isSelected = false
    }

    override fun showTrimButton() {
        binding.iconTrim.show()
    }

    override fun hideTrimButton() {
        binding.iconTrim.hide()
    }

    override fun showSendWithEmailButton() {
        binding.iconSendToEmail.show()
    }

    override fun hideSendWithEmailButton() {
        binding.iconSendToEmail.hide()
    }

    override fun startKeepingDisplayOn() {
        // Keeps the screen on for this window only, until stopKeepingDisplayOn clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun stopKeepingDisplayOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // endregion

    // region RecorderContract.View: dictation and audio

    override fun showTitle(title: String) {
        // The raw title is kept for the editor, while the label falls back to the add-a-title
        // string when the title is empty.
        shownTitle = title
        binding.title.text = title.ifEmpty { getString(R.string.general_add_a_title) }
    }

    override fun showAudioLevel(level: Float) {
        binding.volumeLevel.show()
        // The level is clamped to 0..1 before it scales the bar's width: 1.3 draws a full bar, and
        // -0.2 draws an empty one.
        binding.volumeLevel.scaleX = level.coerceIn(0f, 1f)
    }

    override fun hideAudioLevel() {
        binding.volumeLevel.hide()
    }

    override fun showWaveform(dictationAudioPath: String) {
        // The waveform is loaded from the audio file on the IO dispatcher, off the main thread,
        // within the lifecycle scope.
        lifecycleScope.launch(Dispatchers.IO) { loadWaveform(File(dictationAudioPath)) }
    }

    override fun hideWaveform() {
        binding.waveformSeekBar.hide()
        // The dashed line takes the waveform's place while the waveform is hidden.
        binding.dashedLine.show()
    }

    override fun showCurrentTimeMilliseconds(time: Long) {
        binding.tvCurrentTime.text = DateTimeUtil.getCurrentDuration(time)
        // This moves the seek bar too; the listener leaves the label alone because fromUser is
        // false.
        binding.seekBar.progress = time.toInt()
    }

    override fun showDurationMilliseconds(time: Long) {
        binding.tvTotalTime.text = DateTimeUtil.getDuration(time)
        // The seek bar's max is the duration in milliseconds, the same unit its progress uses.
        binding.seekBar.max = time.toInt()
    }

    override fun showWindingSpeed(speed: Int) {
        binding.tvWindingSpeed.text = getString(R.string.recorder_winding_speed, speed)
    }

    override fun showWindingSpeedSelector(selectedSpeed: Int) {
        val fragment = WindingSpeedSelectorFragment.newInstance(selectedSpeed)
        fragment.setCallback { speed ->
            speed?.let {
                viewModel.presenter?.onWindingSpeedSelected(it)
                showWindingSpeed(it)
            }
        }
        fragment.show(supportFragmentManager, "winding_speed_selector_fragment")
    }

    override fun showRecorderModeSelector(modes: List<AudioFileRecorder.Mode>) {
        // The delete-rest icon shows only when that mode is offered; this runs even while initView
        // is asking, which is why initView asks at all.
        binding.iconDeleteRestRoot.show(AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST in modes)
        if (isAskingForRecorderModes) return
        MaterialDialog(this).show {
            // Labels come from modeTitle, and the tapped index maps back to the same position in
            // modes.
            listItems(items = modes.map { getString(modeTitle(it)) }) { _, index, _ ->
                viewModel.presenter?.onRecorderModeSelected(modes[index])
            }
        }
    }

    override fun showSelectedRecorderMode(mode: AudioFileRecorder.Mode, isLocked: Boolean) {
        // Stored so that enableActionButtons can apply the lock again.
        isRecorderModeLocked = isLocked
        binding.recorderModeTitle.text = getString(modeTitle(mode))
        binding.recorderModeTitle.isEnabled = !isLocked
        // Only the icon for the current mode is selected, and all four icons follow the lock.
        mapOf(
            AudioFileRecorder.Mode.INSERT to binding.iconInsertRoot,
            AudioFileRecorder.Mode.OVERWRITE to binding.iconOverwriteRoot,
            AudioFileRecorder.Mode.APPEND to binding.iconAppendRoot,
            AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST to binding.iconDeleteRestRoot
        ).forEach { (rootMode, root) ->
            root.isSelected = rootMode == mode
            root.isEnabled = !isLocked
        }
    }

    override fun showOverwriteModeWarning(mode: AudioFileRecorder.Mode) {
        MaterialDialog(this).show {
            title(modeTitle(mode))
            message(R.string.recorder_overwrite_mode_warning)
            // Only OK passes the mode to the presenter; Cancel sends nothing.
            positiveButton(R.string.general_ok) { viewModel.presenter?.onOverwriteModeAccepted(mode) }
            negativeButton(R.string.general_cancel)
        }
    }

    /**
     * Any mode not named here, APPEND included, gets the append title.
     */
    private fun modeTitle(mode: AudioFileRecorder.Mode) = when (mode) {
        AudioFileRecorder.Mode.INSERT -> R.string.recorder_mode_insert
        AudioFileRecorder.Mode.OVERWRITE -> R.string.recorder_mode_overwrite
        AudioFileRecorder.Mode.OVERWRITE_AND_DELETE_REST -> R.string.recorder_mode_overwrite_and_delete_rest
        else -> R.string.recorder_mode_append
    }

    override fun showValviTro(dictation: Dictation) {
        Timber.d("showValviTro")
        // The properties sheet hands the view back to the presenter when it closes.
        viewModel.dictation.value = dictation
        // Detached before the sheet opens, so the screen underneath gets no presenter calls while
        // the sheet is up.
        viewModel.presenter?.detachView()
        ValviTroFragment.newInstance(false, dictation).show(supportFragmentManager, "dictation_properties_fragment")
    }

    override fun showTrimOverlay(dictation: Dictation) {
        Timber.d("showTrimOverlay")
        // trimClosedCallback attaches the view again when this sheet is destroyed.
        viewModel.presenter?.detachView()
        DictationTrimFragment.newInstance(dictation).show(supportFragmentManager, "dictation_trim_fragment")
    }

    override fun showTypistSelection(typists: List<Assignee>) {
        // Calls the top-level selector through its import alias; a plain call here would resolve
        // to this member and call itself.
        showTypistSelector(typists)
    }

    override fun showSpeechRecognitionLanguageAndSpeakersSelector(
        supportedLanguages: List<SpeechRecognitionLanguage>,
        selectedLanguage: SpeechRecognitionLanguage?,
        rememberSelection: Boolean,
        isMultiSpeakerEnabled: Boolean
    ) {
        showSttLanguageSpeakerSelector(supportedLanguages, selectedLanguage, rememberSelection, isMultiSpeakerEnabled)
    }

    override fun showAvailableRecorderDoneActions(actions: List<RecorderDoneAction>, minutes: String?) {
        // Only stored; nothing is shown until the finish icon opens the send selector.
        recorderDoneActions = actions
        remainingMinutes = minutes
    }

    override fun shareFilesWithEmail(filePaths: List<String>, dictationName: String, date: Long, fileSize: String, durationMilliseconds: Long) {
        // Each file path becomes a URI through getUriForFilePath before it is attached.
        val uris = ArrayList<Uri>(filePaths.map { getUriForFilePath(this, it) })
        // The body is filled with the name, the date from the millisecond timestamp, the formatted
        // duration and the size string as given.
        val text = getString(
            R.string.recorder_share_email_text, dictationName, DateTimeUtil.millisToDate(date),
            DateTimeUtil.getDuration(durationMilliseconds), fileSize
        )
        // The empty array fills in no recipients.
        composeEmail(this, arrayOf(), dictationName, text, uris)
    }

    override fun closeRecorder() {
        Timber.d("closeRecorder")
        finish()
    }
    // endregion

    // region RecorderContract.View: progress

    override fun showLoadingIndicator() {
        showProgressDialog()
    }

    override fun hideLoadingIndicator() {
        dismissProgressDialog()
    }

    /**
     * Hides only the inline progress view; the dialog from showLoadingIndicator is dismissed by
     * hideLoadingIndicator.
     */
    override fun hideProgressIndicator() {
        binding.progressView.root.hide()
    }

    override fun showSaveDictationProgressIndicator() {
        showProgress(getString(R.string.recorder_saving))
    }

    override fun showArchivingProgressIndicator() {
        showProgress(getString(R.string.recorder_archiving))
    }

    override fun showAttachmentUploadProgressIndicator(currentFile: Int, totalFiles: Int) {
        // currentFile and totalFiles fill the string's two placeholders, e.g. 2 and 5 for the
        // second of five files.
        showProgress(getString(R.string.recorder_uploading_attachment, currentFile, totalFiles))
    }

    override fun showAttachmentDeleteProgressIndicator(currentFile: Int, totalFiles: Int) {
        showProgress(getString(R.string.recorder_deleting_attachment, currentFile, totalFiles))
    }

    private fun showProgress(name: String) {
        binding.progressView.progressName.text = name
        // The percentage text is cleared, because these indicators show only a name.
        binding.progressView.progressPercentage.text = ""
        binding.progressView.root.show()
    }
    // endregion

    // region RecorderContract.View: permissions, warnings and errors

    override fun showBluetoothConnectPermissionRequest() {
        // Before Android 12 there is no runtime permission for Bluetooth headsets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        ) {
            // When the permission is already held or not needed, the presenter is answered at once
            // without a system prompt.
            viewModel.presenter?.onBluetoothConnectPermissionRequestGranted()
        } else {
            // The answer arrives through bluetoothPermissionRequest.
            bluetoothPermissionRequest.launch(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }

    override fun showRecordingPermissionRequest() {
        // If the permission is already held, it is reported as granted straight away; otherwise
        // the system dialog's answer comes through recordingPermissionRequest.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            viewModel.presenter?.onRecordingPermissionRequestGranted()
        } else {
            recordingPermissionRequest.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    override fun showRecordingPermissionDeniedError() {
        showMessage(R.string.general_error, R.string.recorder_permission_denied)
    }

    override fun showDeleteWarning() {
        MaterialDialog(this).show {
            title(R.string.dictation_action_delete)
            message(R.string.recorder_delete_warning)
            // Only the delete button reaches the presenter; Cancel sends nothing.
            positiveButton(R.string.dictation_action_delete) { viewModel.presenter?.onDeleteWarningAccepted() }
            negativeButton(R.string.general_cancel)
        }
    }

    override fun showDiscardChangesWarning() {
        MaterialDialog(this).show {
            title(R.string.general_warning)
            message(R.string.recorder_discard_changes_warning)
            positiveButton(R.string.dictation_action_discard) { viewModel.presenter?.onDiscardChangesWarningAccepted() }
            negativeButton(R.string.general_cancel)
        }
    }

    override fun showDiskSpaceWarning() {
        MaterialDialog(this).show {
            title(R.string.general_warning)
            message(R.string.recorder_disk_space_warning)
            // Each button answers the presenter; closing the dialog any other way answers neither.
            positiveButton(R.string.general_ok) { viewModel.presenter?.onContinueRecordingClickOnDiskWarning() }
            negativeButton(R.string.general_cancel) { viewModel.presenter?.onCancelRecordingClickOnDiskWarning() }
        }
    }

    override fun showDictationIsTooShortError() {
        showMessage(R.string.general_warning, R.string.recorder_dictation_too_short)
    }

    override fun showTrialMinutesEndedError() {
        showMessage(R.string.general_warning, R.string.trial_minutes_ended_warning)
    }

    override fun showServerError() {
        showMessage(R.string.server_error, R.string.server_error_message)
    }

    override fun showNetworkError() {
        showMessage(R.string.network_error, R.string.network_error_message)
    }

    override fun showUnexpectedError() {
        showMessage(R.string.general_error, R.string.general_error_message)
    }

    override fun showFileSystemError() {
        showMessage(R.string.general_error, R.string.file_system_error_message)
    }

    override fun showUploadingFailedAfterRetry() {
        showMessage(R.string.general_error, R.string.recorder_uploading_failed_after_retry)
    }

    override fun showGeneralUploadingError() {
        showMessage(R.string.general_error, R.string.recorder_uploading_error)
    }

    override fun showSendingToSpeechRecognitionError() {
        showMessage(R.string.general_error, R.string.recorder_sending_to_speech_recognition_error)
    }

    override fun showSendingToTranscriptionServiceError() {
        showMessage(R.string.general_error, R.string.recorder_sending_to_transcription_service_error)
    }

    override fun showAssignErrorMessage() {
        showMessage(R.string.general_error, R.string.recorder_assign_error)
    }
    // endregion

    companion object {
        /**
         * The intent extra key, read in initView with false as the default.
         */
        private const val ARG_IS_EXISTING_DICTATION = "arg_is_existing_dictation"

        /**
         * Handed from [start] to the screen it opens. A Dictation holds an interface-typed audio
         * format, so it does not travel through the intent; the view model keeps it afterwards.
         */
        private var tempDictation: Dictation? = null

        fun start(context: Context, dictation: Dictation, isExistingDictation: Boolean) {
            // Set before the activity starts, because initView reads it on first creation; only
            // the flag travels in the intent.
            tempDictation = dictation
            context.startActivity(
                Intent(context, RecorderActivity::class.java)
                    .putExtra(ARG_IS_EXISTING_DICTATION, isExistingDictation)
            )
        }
    }
}
