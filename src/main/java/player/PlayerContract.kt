/*
 * A model-view-presenter contract for the dictation audio player. The presenter receives user
 * gestures: play, pause, seek drags, rewind and fast-forward taps or holds, closing, and opening
 * the transcription file. It drives the view through show, hide, enable and disable calls for the
 * play controls, the waveform, the duration and current time in milliseconds, the transcription
 * preview and errors.
 */
package player

import torleza.entity.AttachmentFile
import torleza.entity.Dictation

import util.presentation.BasePresenter
import util.presentation.BaseView

interface PlayerContract {

    interface View : BaseView {
        fun showTransriptionPreview(transcription: AttachmentFile)
        fun disablePlayPauseButton()
        fun enablePlayPauseButton()
        fun showPlayButton()
        fun showPauseButton()
        fun showDurationMilliseconds(milliseconds: Long)
        fun showCurrentTimeMilliseconds(milliseconds: Long)
        fun showWaveform(filePath: String)
        fun hideWaveform()
        fun closePlayer()
        fun showTranscriptionFileButton()
        fun hideTransriptionFileButton()
        fun showUnexpectedError()
    }

    interface Presenter : BasePresenter<View> {
        fun onDictationSelected(dictation: Dictation)
        fun onPlayClick()
        fun onPauseClick()
        fun onSeekDragStarted()
        fun onSeekDragFinished(milliseconds: Long)
        fun onRewindClick()
        fun onRewindHoldStart()
        fun onRewindHoldStop()
        fun onFastForwardClick()
        fun onFastForwardHoldStart()
        fun onFastForwardHoldStop()
        fun onClosePlayerClick()
        fun onTranscriptionFileClick()
    }
}
