/*
 * Defines the view-presenter pair for trimming a recording: the presenter takes playback, seek,
 * marker-drag and button events, and the view draws the waveform, times and button states. Crop
 * and delete follow the same order of calls: a click, a warning shown by the view, acceptance,
 * then the view runs the operation on a file path and a millisecond range and reports back through
 * a completed callback or the shared failure callback.
 */
package recorder

import util.presentation.BasePresenter
import util.presentation.BaseView

interface RecorderTrimContract {

    interface View : BaseView {

        fun showWaveform(dictationAudioPath: String)

        fun showStartTimeMilliseconds(timeMilliseconds: Long)

        fun showEndTimeMilliseconds(timeMilliseconds: Long)

        fun setAudioDuration(durationMilliseconds: Long)

        fun showCurrentTimeMilliseconds(timeMilliseconds: Long)

        fun showPlayButton()

        fun showPauseButton()

        fun disablePlayPauseButton()

        fun enablePlayPauseButton()

        fun disableRewindButton()

        fun enableRewindButton()

        fun disableFastForwardButton()

        fun enableFastForwardButton()

        fun disableCropButton()

        fun enableCropButton()

        fun showCropWarning()

        /**
         * Both bounds are in milliseconds, the same unit the marker drag callbacks deliver to the
         * presenter.
         */
        fun cropRecording(dictationAudioPath: String, beginTimeMilliseconds: Long, endTimeMilliseconds: Long)

        fun disableDeleteButton()

        fun enableDeleteButton()

        fun showDeleteWarning()

        fun deleteRecording(dictationAudioPath: String, beginTimeMilliseconds: Long, endTimeMilliseconds: Long)

        fun disableCancelButton()

        fun enableCancelButton()

        fun closeRecorderCrop()

        fun showUnexpectedError()

    }

    interface Presenter : BasePresenter<View> {

        fun onPlayClick()

        fun onPauseClick()

        fun onRewindClick()

        fun onForwardClick()

        fun onRewindHoldStart()

        fun onRewindHoldStop()

        fun onFastForwardHoldStart()

        fun onFastForwardHoldStop()

        fun onFirstEdgeMarkerDragStarted()

        /**
         * Each drag-finished callback carries the position where the drag ended, in milliseconds,
         * while its matching drag-started callback carries no value.
         */
        fun onFirstEdgeMarkerDragFinished(timeMilliseconds: Long)

        fun onSecondEdgeMarkerDragStarted()

        fun onSecondEdgeMarkerDragFinished(timeMilliseconds: Long)

        fun onPlayerCursorDragStarted()

        fun onPlayerCursorDragFinished(timeMilliseconds: Long)

        fun onCropClick()

        fun onCropWarningAccepted()

        fun onCropOperationCompleted()

        fun onDeleteClick()

        fun onDeleteWarningAccepted()

        fun onDeleteOperationCompleted()

        fun onCancelClick()

        /**
         * Crop and delete share this single callback, so the message string is the only detail
         * that tells the presenter what failed.
         */
        fun onCropDeleteOperationFailed(message: String)

    }

}
