/*
 * Handles app-level events on a main-context coroutine scope. An external audio file is logged and
 * tracked, then turned into a dictation in a launched coroutine. Returning to the foreground can
 * stop an active recording and show the security prompt. That stop only happens if the recorder
 * was registered through setCurrentRecorder beforehand.
 */
package start

import torleza.usecase.CreateDictationFromAudioFile
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import start.usecase.CheckIfShouldShowSecurityPrompt
import util.analytics.Analytics2
import util.audio.AudioFileRecorder
import util.io.File
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class ApplicationPresenter(
  mainContext: CoroutineContext,
  override val logger: Logger,
  private val checkIfShouldShowSecurityPrompt: CheckIfShouldShowSecurityPrompt,
  private val createDictationFromAudioFile: CreateDictationFromAudioFile,
  private val analytics2: Analytics2
) : ApplicationContract.Presenter,
  PresenterCoroutineScope by MainContextScope(mainContext, logger) {

  override var view: ApplicationContract.View? = null
  /**
   * Holds the last recorder passed to setCurrentRecorder; while it is null, no recording is
   * stopped before the prompt.
   */
  private var currentRecorder: AudioFileRecorder? = null

  override fun setCurrentRecorder(recorder: AudioFileRecorder) {
    currentRecorder = recorder
  }

  override fun onExternalAudioFileReceived(file: File, userId: String?) {
    logger.i(
      "External audio file received" +
          (userId?.let { " for user $it" } ?: "") +
          ": ${file.absolutePath}"
    )
    analytics2.track("externalAudioFileReceived")
    // Dictation creation suspends, so it runs in the presenter's scope and this method returns at
    // once.
    launch {
      createDictationFromAudioFile.invoke(
        file = file,
        userId = userId
      )
    }
  }

  override fun onTransitionToForeground(isAppStart: Boolean) {
    logger.i("Transitioned to foreground")
    launch {
      // The prompt on app start is handled elsewhere; only returning from background is checked here
      if (isAppStart) return@launch
      if (checkIfShouldShowSecurityPrompt()) {
        // The recorder is stopped only if it is recording, and this happens before the prompt is
        // shown.
        currentRecorder
          ?.takeIf(AudioFileRecorder::isRecording)
          ?.also {
            currentRecorder?.stop()
          }
        view?.showSecurityPrompt()
      }
    }
  }

  override fun onTransitionToBackground() {
    logger.i("Transitioned to background")
  }

  override fun onAttachView(view: ApplicationContract.View) {}
  override fun onDetachView() {}

}
