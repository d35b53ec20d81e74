/*
 * Security prompt screen: the presenter receives the prompt's outcome, and the view hides the
 * prompt or navigates to login or dictations.
 */
package start

import util.presentation.BasePresenter
import util.presentation.BaseView

interface SecurityPromptContract {

  interface View : BaseView {
    fun hideSecurityPrompt()
    fun goToLogin()
    fun goToDictations()
  }

  interface Presenter : BasePresenter<View> {
    fun onSecurityPromptSuccessful()
    fun onSecurityPromptFailed()
  }
}
