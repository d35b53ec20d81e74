/*
 * Acts on the outcome of the security prompt, and ignores it with a warning when the app-start
 * prompt setting is off. On success it either opens dictations or only hides the prompt, depending
 * on where the prompt was shown. On failure it logs the user out in a launched coroutine and goes
 * to login.
 */
package start

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import login.usecase.LogOutUser
import settings.entity.AppSettings
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class SecurityPromptPresenter(
  mainContext: CoroutineContext,
  override val logger: Logger,
  private val appSettings: AppSettings,
  private val shownFromAppStart: Boolean,
  private val logOutUser: LogOutUser
) : SecurityPromptContract.Presenter,
  PresenterCoroutineScope by MainContextScope(mainContext, logger) {

  override var view: SecurityPromptContract.View? = null

  override fun onSecurityPromptSuccessful() {
    if (!appSettings.showSecurityPromptOnAppStart) {
      logger.w("onSecurityPromptSuccessful called while setting is not enabled!")
      return
    }
    logger.i("Security prompt successful. Showing dictation list.")
    // When the prompt was shown at app start, success navigates to dictations; otherwise the
    // prompt is only hidden.
    if (shownFromAppStart) {
      view?.goToDictations()
    } else {
      view?.hideSecurityPrompt()
    }
  }

  override fun onSecurityPromptFailed() {
    if (!appSettings.showSecurityPromptOnAppStart) {
      logger.w("onSecurityPromptFailed called while setting is not enabled!")
      return
    }
    logger.i("Security prompt failed. Showing sign-in.")
    launch {
      logOutUser.invoke()
    }
    // Navigation happens without waiting for the launched logout to finish.
    view?.goToLogin()
  }

  override fun onAttachView(view: SecurityPromptContract.View) {}
  override fun onDetachView() {}

}
