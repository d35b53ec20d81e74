/*
 * Pairs an app-wide presenter, which is told of foreground and background changes, incoming audio
 * files and the active recorder, with a view that can show the security prompt.
 */
package start

import util.audio.AudioFileRecorder
import util.io.File
import util.presentation.BasePresenter
import util.presentation.BaseView

interface ApplicationContract {

  interface View : BaseView {
    fun showSecurityPrompt()
  }

  interface Presenter : BasePresenter<View> {
    fun setCurrentRecorder(recorder: AudioFileRecorder)
    fun onExternalAudioFileReceived(file: File, userId: String?)
    fun onTransitionToForeground(isAppStart: Boolean)
    fun onTransitionToBackground()
  }
}
