/*
 * Declares the about screen's view, which opens URLs and shows the install id and version number,
 * and its presenter, which handles three link clicks.
 */
package about

import util.presentation.BasePresenter
import util.presentation.BaseView

/**
 * Pairs the about screen with its presenter.
 */
interface AboutContract {

    interface View : BaseView {
        fun openUrl(url: String)
        fun showInstallId(installId: String)
        fun showVersionNumber(versionNumber: String)
    }

    interface Presenter : BasePresenter<View> {
        fun onTermsOfUseClick()
        fun onPrivacyPolicyClick()
        fun onHelpClick()
    }
}
