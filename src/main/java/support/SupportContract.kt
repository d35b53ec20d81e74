/*
 * Pairs a support view, which shows a loading indicator, a file-system error or a prefilled
 * support form, with a presenter driven by the contact-support button.
 */
package support

import util.presentation.BasePresenter
import util.presentation.BaseView

interface SupportContract {

    interface View : BaseView {

        fun showSupportForm(logsArchiveFile: String, titleInfo: String, messageInfo: String)
        fun showLoadingIndicator()
        fun hideLoadingIndicator()

        fun showFileSystemError()
    }

    interface Presenter : BasePresenter<View> {

        fun onContactSupportButtonClick()
    }
}
