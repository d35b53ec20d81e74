/*
 * Fills the view with AppInfo's version and install id as it attaches, logs a page view on each
 * focus, and turns each link click into one openUrl call. Terms of use and privacy policy open
 * fixed companion constants. Help asks GetHelpUrl on every click, after tracking the click.
 * Coroutine jobs in the main-context scope are cancelled on detach.
 */
package about

import kotlin.coroutines.CoroutineContext
import settings.usecase.GetHelpUrl
import util.analytics.Analytics2
import util.environment.AppInfo
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

/**
 * Shows the app version and install id, and opens the terms of use, privacy policy and help pages.
 */
class AboutPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val appInfo: AppInfo,
    private val getHelpUrl: GetHelpUrl,
    private val analytics2: Analytics2
) : AboutContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    override var view: AboutContract.View? = null

    override fun onAttachView(view: AboutContract.View) {
        view.showVersionNumber(appInfo.appVersion)
        view.showInstallId(appInfo.installId)
    }

    override fun onDetachView() {
        cancelChildJobs()
    }

    override fun onFocus() {
        super.onFocus()
        analytics2.page("about")
    }

    override fun onTermsOfUseClick() {
        view?.openUrl(TERMS_OF_USE_URL)
    }

    override fun onPrivacyPolicyClick() {
        view?.openUrl(PRIVACY_POLICY_URL)
    }

    override fun onHelpClick() {
        analytics2.track("helpOpened")
        // With no view, the safe call also skips its argument, so the help URL is neither fetched
        // nor opened, yet the click above is still tracked.
        view?.openUrl(getHelpUrl())
    }

    companion object {
        const val TERMS_OF_USE_URL = "https://www.dictation-help.example/terms-of-use/"
        const val PRIVACY_POLICY_URL = "https://www.dictation-help.example/privacy-policy/"
    }
}
