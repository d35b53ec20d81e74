/*
 * Start screen contract: the view routes to login, dictations or the security prompt and shows or
 * hides app update progress.
 */
package start

import util.presentation.BasePresenter
import util.presentation.BaseView

interface StartContract {

  interface View : BaseView {
    fun goToLogin()
    fun goToDictations()
    fun showSecurityPrompt()
    fun showAppUpdateProgress()
    fun hideAppUpdateProgress()
  }

  interface Presenter : BasePresenter<View>

}
