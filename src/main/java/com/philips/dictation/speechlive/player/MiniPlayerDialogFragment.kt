/*
 * Shows a compact player for one dictation, with its title, an assignee label, play and pause,
 * elapsed and total time, a seek bar with an optional waveform, and a button for a transcription
 * attachment. The fragment is the view of a player presenter kept in an activity-scoped view
 * model. User actions go to the presenter, and the presenter drives the screen through the
 * PlayerContract.View methods. setDictation stores the dictation and marks the player open, and
 * the observer set up in initView then fills the labels and hands the dictation to the presenter.
 * A downward fling or closePlayer sets the open flag to false, which callers watch through
 * openState.
 */
package com.philips.dictation.speechlive.player

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.databinding.MiniPlayerSheetBinding
import com.philips.dictation.speechlive.properties.ValviTroFragment
import com.philips.dictation.speechlive.properties.HtmlPreviewFragment
import com.philips.dictation.speechlive.util.audio.CheapSoundFile
import com.philips.dictation.speechlive.util.base.BaseFragment
import com.philips.dictation.speechlive.util.extensions.DateTimeUtil
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.makeInvisible
import com.philips.dictation.speechlive.util.extensions.openDOCViewer
import com.philips.dictation.speechlive.util.extensions.openDOCXViewer
import com.philips.dictation.speechlive.util.extensions.openPDFViewer
import com.philips.dictation.speechlive.util.extensions.openRTFViewer
import com.philips.dictation.speechlive.util.extensions.show
import com.philips.dictation.speechlive.util.text.RtfFileUtil
import torleza.entity.AssigneeType
import torleza.entity.AttachmentFile
import torleza.entity.Dictation
import torleza.entity.DictationGroup
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import player.PlayerContract
import timber.log.Timber
import util.appContext

class MiniPlayerDialogFragment : BaseFragment<MiniPlayerSheetBinding>(), PlayerContract.View,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    GestureDetector.OnGestureListener {

    private val logger = SpeechLiveApp.componentRegistry.logger("MiniPlayerView")

    private lateinit var gestureDetector: GestureDetector

    /**
     * Scoped to the activity, so the presenter, the current dictation and the open flag are shared
     * with other fragments of that activity and outlive this fragment's view.
     */
    private val viewModel: MiniPlayerViewModel by activityViewModels()

    /**
     * Total length in milliseconds, set by showDurationMilliseconds; while it is 0,
     * showCurrentTimeMilliseconds keeps the seek bar at 0.
     */
    private var totalDuration : Long = 0

    private lateinit var dictation: Dictation

    override fun bind(inflater: LayoutInflater, container: ViewGroup?) =
        MiniPlayerSheetBinding.inflate(inflater, container, false)

    /**
     * Attaches this view before the value changes, so a presenter that already exists has a view
     * when the observer calls onDictationSelected; the presenter is created in initView, and until
     * then the safe call skips the attach.
     */
    fun setDictation(dictation: Dictation) {
        viewModel.presenter?.attachView(this)
        viewModel.dictation.value = dictation
        viewModel.miniPlayerOpen.value = true
    }

    fun onCloseClick() {
        viewModel.presenter?.onClosePlayerClick()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Puts the presenter returned by the registry into the view model and attaches this view
        // before any observer can call it.
        viewModel.presenter = SpeechLiveApp.componentRegistry.playerPresenter()
        viewModel.presenter?.attachView(this)

        initListeners()

        viewModel.dictation.observe(viewLifecycleOwner) { dictation ->
            this.dictation = dictation
            // A dictation with an empty title shows its audio file name instead.
            val fileName = dictation.title.ifEmpty { dictation.audioFileName }
            binding.title.setText(fileName)

            // Drafts and dictations with no assignee show an empty assignee label.
            if (dictation.group != DictationGroup.DRAFT && dictation.assigneeName.isNotEmpty()) {
                // Display last modified name, assignee or team name
                val assignee =
                    when {
                        // The last modifier is shown only when set and different from both author
                        // and assignee; for example author A, assignee B and last modified by C
                        // shows C, while last modified by B falls through to the team or assignee
                        // name.
                        dictation.lastModifiedByUserId.isNotEmpty() && (dictation.lastModifiedByUserId != dictation.authorId) && (dictation.lastModifiedByUserId != dictation.assigneeId) -> {
                            dictation.lastModifiedByUserName
                        }

                        // An assignee of type DEFAULT shows the fixed default-team string rather
                        // than the stored name.
                        dictation.assigneeType == AssigneeType.DEFAULT -> appContext.getString(
                            R.string.dictation_assignee_type_default_team
                        )
                        else -> dictation.assigneeName
                    }

                binding.tvAssigneeName.setText(assignee)
            } else {
                binding.tvAssigneeName.setText("")
            }

            // Present the dictation
            Timber.d("Dictation received $fileName")

            // Runs for every value the LiveData delivers, including the current value redelivered
            // when the view is recreated, so the presenter may see the same dictation more than
            // once.
            viewModel.presenter?.onDictationSelected(dictation)
        }

        binding.root.layoutTransition.setAnimateParentHierarchy(false)

        gestureDetector = GestureDetector(context, this)
        // Returning true makes the root consume every touch, so the detector receives the whole
        // gesture sequence that it needs to report a fling.
        binding.root.setOnTouchListener { view, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
            true
        }
    }

    private fun initListeners() {
        binding.imgPlayPause.setOnClickListener(this)
        binding.imgInfo.setOnClickListener(this)

        binding.seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onClick(v: View?) {
        when {
            v == binding.imgPlayPause -> {
                // The selected state means playing: showPauseButton selects the button, so a tap
                // while selected pauses and otherwise plays.
                if (binding.imgPlayPause.isSelected) {
                    viewModel.presenter?.onPauseClick()
                } else {
                    viewModel.presenter?.onPlayClick()
                }
            }

            v == binding.imgInfo -> {
                ValviTroFragment.newInstance(true, viewModel.dictation.value!!)
                    .show(
                        requireActivity().supportFragmentManager,
                        "dictation_properties_fragment"
                    )
            }

            // This view gets its click listener only in showTranscriptionFileButton.
            v == binding.ivTranscriptFile -> {
                viewModel.presenter?.onTranscriptionFileClick()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        Timber.d("onPause")

        // Playback is paused through the presenter whenever the fragment pauses.
        viewModel.presenter?.onPauseClick()
    }

    override fun onDestroy() {
        Timber.d("onDestroy")

        // The presenter is detached only when the fragment itself is destroyed, not when its view
        // is.
        viewModel.presenter?.detachView()

        super.onDestroy()
    }

    override fun closePlayer() {
        Timber.d("closePlayer")

        // Only flips the open flag; whatever observes openState decides how the player goes away.
        viewModel.miniPlayerOpen.value = false
    }

    override fun showTranscriptionFileButton() {
        binding.ivTranscriptFile.setOnClickListener(this)

        Glide.with(requireContext())
            .load(R.drawable.ic_attachment_transcription)
            .circleCrop()
            .placeholder(R.drawable.ic_attachment_transcription)
            .into(binding.ivTranscriptFile)

        binding.ivTranscriptFile.show()
    }

    override fun hideTransriptionFileButton() {
        binding.ivTranscriptFile.hide()
    }

    override fun showTransriptionPreview(attachmentFile: AttachmentFile) {
        Timber.d("showTransriptionPreview")

        with(attachmentFile) {
            // Text types go to the HTML preview dialog, RTF is checked by content first, Word and
            // PDF files go to the viewer helpers, and any other type is only logged.
            when (attachmentFile.attachment.mimeType) {
                "text/plain", "text/html", "text/markdown" -> lifecycleScope.launch(Dispatchers.Main) {
                    previewOnWebView(attachmentFile)
                }

                "application/rtf" -> {
                    val fileToPreview = File(file.absolutePath)
                    // A file labelled RTF whose content fails the RTF check is previewed as plain
                    // text.
                    if (RtfFileUtil().isRtf(fileToPreview).not()) {
                        Timber.d("Fake RTF file detected, opening it as a plain TXT file.")
                        previewOnWebView(attachmentFile)
                    } else {
                        openRTFViewer(requireContext(), fileToPreview)
                    }
                }

                "application/msword" -> openDOCViewer(requireContext(), File(file.absolutePath))

                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> {
                    openDOCXViewer(
                        requireContext(),
                        File(file.absolutePath)
                    )
                }

                "application/pdf" -> openPDFViewer(requireContext(), File(file.absolutePath))

                else -> Timber.i("Unhandled mime type: ${attachmentFile.attachment.mimeType}")
            }
        }
    }

    override fun disablePlayPauseButton() {
        Timber.d("disablePlayPauseButton")

        binding.imgPlayPause.isEnabled = false
        // The dimmed alpha marks the button as disabled.
        binding.imgPlayPause.alpha = 0.4f
    }

    override fun enablePlayPauseButton() {
        Timber.d("enablePlayPauseButton")

        binding.imgPlayPause.isEnabled = true
        binding.imgPlayPause.alpha = 1.0f
    }

    override fun hideWaveform() {
        Timber.d("hideWaveform")

        // The waveform is made invisible while the plain seek bar and dashed line are shown in its
        // place.
        binding.waveformSeekBar.makeInvisible()
        binding.seekBar.show()
        binding.dashedLine.show()
    }

    override fun showCurrentTimeMilliseconds(time: Long) {
        Timber.d("showCurrentTimeMilliseconds $time" )

        // Runs on the lifecycle scope's main dispatcher, so the view is touched on the main thread
        // and the update is dropped once the lifecycle is destroyed.
        lifecycleScope.launch {
            binding.tvCurrentTime.text = DateTimeUtil.getDuration(time)
            if (totalDuration == 0L) {
                binding.seekBar.progress = 0
            } else {
                // Progress is in milliseconds because max is the duration; with a total of 90000
                // ms, a time of 45000 puts the thumb halfway.
                binding.seekBar.progress = time.toInt()
            }
        }
    }

    override fun showDurationMilliseconds(time: Long) {
        Timber.d("showDurationMilliseconds $time" )

        totalDuration = time
        binding.tvTotalTime.text = DateTimeUtil.getDuration(time)
        // The seek bar works in milliseconds, so progress and max use the same unit as the
        // presenter's times.
        binding.seekBar.max = time.toInt()
    }

    override fun showPauseButton() {
        Timber.d("showPauseButton")

        binding.imgPlayPause.setSelected(true)
    }

    override fun showPlayButton() {
        Timber.d("showPlayButton")

        binding.imgPlayPause.setSelected(false)
    }

    override fun showUnexpectedError() {
        Timber.d("showUnexpectedError")

        MaterialDialog(requireContext()).show {
            title(R.string.general_error)
            message(R.string.general_error_message)
            positiveButton(R.string.general_ok)
        }
    }

    override fun showWaveform(dictationAudioPath: String) {
        Timber.d("showWaveform $dictationAudioPath" )

        val file = File(dictationAudioPath)

        if (!file.exists()) {
            Timber.e("File does not exist at path: $dictationAudioPath")
            return
        }

        // Files under 128 bytes are skipped, and the waveform and seek bar stay as they were.
        if (file.length() < 128) {
            Timber.e("File too small to parse, size: ${file.length()} bytes")

            return
        }
        binding.seekBar.show()
        binding.dashedLine.show()

        // Decoding runs on the IO dispatcher, and only the view changes switch back to Main; a
        // null sound file ends quietly, and an exception is logged and leaves the dashed line
        // showing.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val csf = CheapSoundFile.create(file, null) ?: return@launch

                withContext(Dispatchers.Main) {
                    binding.waveformSeekBar.setSoundFile(csf)
                    binding.waveformSeekBar.invalidate()

                    binding.dashedLine.hide()
                    binding.waveformSeekBar.show()
                }
            } catch (e: Exception) {
                logger.e("waveform loading error: ${e.message}")
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        binding.seekBar.progress = progress
        // The label follows the bar in both cases, user drags and programmatic updates, because
        // the progress is read in milliseconds.
        binding.tvCurrentTime.text = DateTimeUtil.getDuration(binding.seekBar.progress.toLong())
        // The waveform cursor is placed at the same fraction of its width; for a width of 300 and
        // a progress of 30000 out of 90000 the cursor is at 100.
        binding.waveformSeekBar.setParameters((binding.waveformSeekBar.width * getSeekbarProgressPercentage()).toInt(), binding.waveformSeekBar.width, 0)
        binding.waveformSeekBar.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        Timber.d("onStartTrackingTouch")

        // Tells the presenter a drag has begun, before any seek is sent.
        viewModel.presenter?.onSeekDragStarted()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Timber.d("onStopTrackingTouch")

        // The position sent on release is the bar's progress, which is in milliseconds.
        viewModel.presenter?.onSeekDragFinished(binding.seekBar.progress.toLong())
    }

    /**
     * Returning true for the down event lets the detector go on and report a later fling.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onShowPress(e: MotionEvent) = Unit

    override fun onSingleTapUp(e: MotionEvent) = false

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ) = false

    override fun onLongPress(e: MotionEvent) = Unit

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Without a start event no direction can be measured, so the gesture is ignored.
        if (e1 == null) return false
        val yDistance: Float = e2.y - e1.y
        val xDistance: Float = e2.x - e1.x
        // A swipe counts only when the vertical move outweighs the horizontal one and points down,
        // since screen y grows downward; from (100,200) to (120,500), dy is 300 and dx is 20, so
        // the player closes.
        val isSwipe = abs(yDistance) > abs(xDistance) && yDistance > 0
        return if (isSwipe) {
            onCloseClick()
            true
        } else false
    }

    private fun getSeekbarProgressPercentage(): Float {
        val curProgress = binding.seekBar.progress.toFloat()
        val maxProgress = binding.seekBar.max.toFloat()
        val percent = curProgress / maxProgress
        return percent
    }

    private fun previewOnWebView(attachment: AttachmentFile) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The dialog gets the file name and the file's whole text as its content.
            HtmlPreviewFragment.newInstance(attachment.file.name, attachment.file.readText())
                .show(requireActivity().supportFragmentManager, "html_preview_fragment")
        }
    }

    /**
     * Read-only view of the open flag from the shared view model.
     */
    val openState: LiveData<Boolean>
        get() = viewModel.miniPlayerOpen
}
