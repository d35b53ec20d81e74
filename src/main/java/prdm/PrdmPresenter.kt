/*
 * Drives the PRDM server settings screen. When the view attaches, it loads the stored URL and
 * refresh interval from app settings, and any stored authentication values from secure settings,
 * into the view. After that, each edit handler copies the view's changes into its own fields.
 * Testing the connection and pressing back both pass the entered values to FetchLatestPrdmSettings
 * inside coroutines launched on the main-context scope. The two differ only in whether credentials
 * are saved when the fetch fails and in what happens to the screen afterwards. The fields start
 * from stored values only once onAttachView has run.
 */
package prdm

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import prdm.entity.PrdmServerRefreshInterval
import prdm.usecase.FetchLatestPrdmSettings
import settings.entity.AppSettings
import util.analytics.Analytics
import util.analytics.ScreenView
import util.environment.Settings
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class PrdmPresenter internal constructor(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val fetchLatestPrdmSettings: FetchLatestPrdmSettings,
    private val appSettings: AppSettings,
    private val secureSettings: Settings,
    private val analytics: Analytics
) : PrdmContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    /**
     * Handlers other than onAttachView reach the screen only through this property with safe
     * calls, so they change nothing on screen while it is null.
     */
    override var view: PrdmContract.View? = null

    private var prdmServerUrl: String? = null
    private var userAuthenticationEnabled: Boolean = false
    private var domain: String? = null
    private var username: String? = null
    private var password: String? = null
    /**
     * Held in milliseconds, not as the enum; getSelectedInterval converts it back through
     * fromMilliseconds whenever the view needs a selection.
     */
    private var prdmServerRefreshInterval: Long = 0L

    @Suppress("ComplexMethod")
    override fun onAttachView(view: PrdmContract.View) {
        analytics.screenView(ScreenView.PHILIPS_REMOTE_DEVICE_MANAGER)

        prdmServerUrl = appSettings.prdmServerUrl
        prdmServerRefreshInterval = appSettings.prdmServerRefreshInterval

        // A null URL and a whitespace-only URL are treated alike, so "   " disables the button;
        // the !! below is reached only for a non-blank URL.
        if((prdmServerUrl ?: "").isNotBlank()) {
            view.setPrdmServerUrl(prdmServerUrl!!)
            view.enableTestConnectionButton()
        } else {
            view.disableTestConnectionButton()
        }

        view.setPrdmServerRefreshInterval(getSelectedInterval())

        // The flag defaults to false. Each credential is read and pushed only if its key exists,
        // so a missing key leaves both the field and the view input untouched.
        if (secureSettings.get("SecurePrdmSettings.PRDM_AUTHENTICATION_ENABLED", false)) {
            view.setUseAuth(true)
            view.showAuthFields()

            if (secureSettings.exists("SecurePrdmSettings.PRDM_DOMAIN")) {
                domain = secureSettings.get("SecurePrdmSettings.PRDM_DOMAIN", "")
                view.setDomain(domain ?: "")
            }
            if (secureSettings.exists("SecurePrdmSettings.PRDM_USERNAME")) {
                username = secureSettings.get("SecurePrdmSettings.PRDM_USERNAME", "")
                view.setUsername(username ?: "")
            }
            if (secureSettings.exists("SecurePrdmSettings.PRDM_PASSWORD")) {
                password = secureSettings.get("SecurePrdmSettings.PRDM_PASSWORD", "")
                view.setPassword(password ?: "")
            }
        } else {
            view.setUseAuth(false)
            view.hideAuthFields()
        }
    }

    override fun onDetachView() {
    }

    override fun onUrlChanged(url: String) {
        this.prdmServerUrl = url
        // Only an empty string disables the button here, so a URL of spaces still enables it,
        // unlike the isNotBlank check in onAttachView.
        if (url.isEmpty()) {
            view?.disableTestConnectionButton()
        } else {
            view?.enableTestConnectionButton()
        }
    }

    override fun onDomainChanged(domain: String) {
        this.domain = domain
    }

    override fun onUsernameChanged(username: String) {
        this.username = username
    }

    override fun onPasswordChanged(password: String) {
        this.password = password
    }

    override fun onUseAuthButtonClicked(isChecked: Boolean) {
        userAuthenticationEnabled = isChecked

        // Re-pushes the cached values so the shown fields display the latest edits or stored
        // values again.
        if (isChecked) {
            view?.showAuthFields()
            view?.setPassword(password ?: "")
            view?.setUsername(username ?: "")
            view?.setDomain(domain ?: "")
        } else {
            view?.hideAuthFields()
        }
    }

    override fun onRefreshIntervalSelectionClick() {
        // Offers every enum value in declaration order, with the current interval preselected.
        view?.showPrdmServerRefreshIntervalSelector(
            PrdmServerRefreshInterval.values().toList(),
            getSelectedInterval()
        )
    }

    override fun onRefreshIntervalSelected(value: PrdmServerRefreshInterval) {
        prdmServerRefreshInterval = value.milliseconds
        view?.setPrdmServerRefreshInterval(value)
    }

    override fun onTestPrdmClick(
        url: String,
        refreshInterval: PrdmServerRefreshInterval,
        userAuthenticationEnabled: Boolean,
        domain: String,
        username: String,
        password: String
    ) {
        // The arguments are copied into the fields before launching, so later handlers such as
        // onUseAuthButtonClicked see the values that were tested.
        prdmServerUrl = url
        prdmServerRefreshInterval = refreshInterval.milliseconds
        this.userAuthenticationEnabled = userAuthenticationEnabled
        this.domain = domain
        this.password = password
        this.username = username

        // The loading indicator is shown before the suspending fetch and hidden in both result
        // branches.
        launch {
            view?.showLoadingIndicator()
            val result: FetchLatestPrdmSettings.Output = fetchLatestPrdmSettings(
                userAuthenticationEnabled,
                url,
                refreshInterval,
                domain,
                username,
                password,
                saveCredentialsOnFailedResult = false
            )
            val prdmSettingsVerifiedSuccessfully = when (result) {
                is FetchLatestPrdmSettings.Output.Success -> {
                    // Reads the URL and interval back from appSettings rather than keeping the
                    // typed values, and shows those in the view.
                    this@PrdmPresenter.prdmServerUrl = appSettings.prdmServerUrl
                    prdmServerRefreshInterval = appSettings.prdmServerRefreshInterval
                    view?.setPrdmServerUrl(prdmServerUrl!!)
                    view?.setPrdmServerRefreshInterval(
                        PrdmServerRefreshInterval.fromMilliseconds(prdmServerRefreshInterval)
                    )
                    view?.hideLoadingIndicator()
                    view?.showConnectionSuccessful()
                    true
                }
                else -> {
                    view?.hideLoadingIndicator()
                    view?.showConnectionError()
                    false
                }
            }

            // Sent after the view is updated, recording whether authentication was used and
            // whether the test succeeded.
            analytics.prdmConnectionTested(
                userAuthenticationEnabled,
                prdmSettingsVerifiedSuccessfully
            )
        }
    }

    override fun onBackPressed(
        url: String,
        refreshInterval: PrdmServerRefreshInterval,
        userAuthenticationEnabled: Boolean,
        domain: String,
        username: String,
        password: String
    ) {
        // The fetch result is ignored here, so the screen closes once the call returns, whether or
        // not it succeeded.
        launch {
            view?.showLoadingIndicator()
            fetchLatestPrdmSettings(
                userAuthenticationEnabled,
                url,
                refreshInterval,
                domain,
                username,
                password,
                saveCredentialsOnFailedResult = true
            )
            view?.hideLoadingIndicator()
            view?.closePrdmSettings()
        }
    }

    private fun getSelectedInterval(): PrdmServerRefreshInterval {
        return PrdmServerRefreshInterval.fromMilliseconds(prdmServerRefreshInterval)
    }
}
