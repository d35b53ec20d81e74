/*
 * Drives the SpeechExec Enterprise sign-in screen. It mirrors every field edit into private state
 * and re-validates after each one, which enables or disables the sign-in button. On a click it
 * runs the login use case in coroutines on the main context. Stored settings seed the fields when
 * the view attaches. With the app proxy toggled on, a click first initializes the Azure proxy
 * client and waits for the view to report the proxy authentication result; only a success callback
 * continues into login(). Each login outcome maps to one view call and one analytics event.
 */
package login

import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

import login.identity.AzureAppProxy
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings

import recorder.usecase.LoginToSpeechExecEnterprise

import settings.entity.AppSettings

import util.analytics.Analytics
import util.analytics.ScreenView
import util.environment.AppInfo
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class SpeechExecEnterpriseLoginPresenter(
        mainContext: CoroutineContext,
        private val appInfo: AppInfo,
        override val logger: Logger,
        private val azureAppProxy: AzureAppProxy,
        private val loginToSpeechExecEnterprise: LoginToSpeechExecEnterprise,
        private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
        private val appSettings: AppSettings,
        private val analytics: Analytics)
    : SpeechExecEnterpriseLoginContract.Presenter, PresenterCoroutineScope {

    override var view: SpeechExecEnterpriseLoginContract.View? = null
    private val mainContextScope = MainContextScope(mainContext, logger)

    /**
     * Form state. Each on...Changed callback overwrites one field, and login() and the validators
     * read these fields, not the click arguments.
     */
    private var url = ""
    private var username = ""
    private var password = ""
    private var appProxyClientId = ""
    private var appProxyAuthorityUrl = ""
    private var appProxyRedirectUrl = ""
    /**
     * Starts off, so the proxy fields do not block sign-in until the view reports the toggle.
     */
    private var useAppProxy = false

    /**
     * Seeds the form from stored settings. Password is not read from settings, so on a first
     * attach it is still empty and the final validation leaves sign-in disabled until a password
     * is typed.
     */
    override fun onAttachView(view: SpeechExecEnterpriseLoginContract.View) {
        url = speechExecEnterpriseSettings.apiBaseUrl
        appProxyAuthorityUrl = speechExecEnterpriseSettings.appProxyAuthorityUrl
        username = speechExecEnterpriseSettings.username
        appProxyRedirectUrl = speechExecEnterpriseSettings.appProxyRedirectUrl
        appProxyClientId = speechExecEnterpriseSettings.appProxyClientId

        view.setApiUrl(url, appSettings.speechExecEnterpriseBaseUrlIsLocked)
        view.setAuthorityUrl(appProxyAuthorityUrl, appSettings.speechExecEnterpriseAuthorityUrlIsLocked)
        view.setRedirectUrl(appProxyRedirectUrl, appSettings.speechExecEnterpriseRedirectUrlIsLocked)
        view.setClientId(appProxyClientId, appSettings.speechExecEnterpriseClientIdIsLocked)
        view.setUsername(username, appSettings.speechExecEnterpriseUsernameIsLocked)

        // The toggle is offered when at least one proxy value was saved; if all three are empty,
        // the call is skipped.
        if (appProxyAuthorityUrl.isNotEmpty()
                || appProxyRedirectUrl.isNotEmpty()
                || appProxyClientId.isNotEmpty()) {
            view.enableProxyToggle()
        }
        validateCredentials()
    }

    override fun onDetachView() {}

    override fun onFocus() {
        super.onFocus()
        analytics.screenView(ScreenView.SPEECHEXEC_ENTERPRISE_LOGIN)
    }

    override fun onLoginClick(
            username: String, password: String, url: String, authorityUrl: String,
            redirectUrl: String, clientId: String) {

        // Runs in the presenter's coroutine scope, so cancelChildJobs can cancel a pending
        // attempt.
        launch {
            view?.showLoadingIndicator()

            // Without the proxy, login starts at once, and login() hides the loading indicator
            // shown above once the use case returns.
            if (!useAppProxy) {
                login()
            } else {
                // The proxy client is built from the click arguments, with the scope derived from
                // the clicked url. On success the loading indicator stays up while the view shows
                // the proxy authentication, and the result comes back through the
                // onAppProxyAuthentication callbacks.
                val scope = AzureAppProxy.getScope(url)
                val success = azureAppProxy.initializeProxyClient(
                        clientId, redirectUrl, authorityUrl, scope)

                if (success) {
                    view?.showAppProxyAuthentication()
                } else {
                    view?.showAppProxyAuthenticationError()
                    view?.hideLoadingIndicator()
                }
            }
        }
    }

    /**
     * Passes the stored fields, not the click arguments, to the use case, so the values from the
     * latest change callbacks are the ones sent.
     */
    private fun login() {
        launch {
           val output = loginToSpeechExecEnterprise(username, password, url, appProxyAuthorityUrl,
                   appProxyClientId, appProxyRedirectUrl)

            view?.hideLoadingIndicator()
            val success: Boolean

            // Every branch assigns success exactly once, which lets the val be declared without an
            // initializer. Any output not listed falls to the unexpected error.
            when (output) {
                is LoginToSpeechExecEnterprise.Output.Success -> {
                    success = true
                    view?.goToTorleZa()
                }
                LoginToSpeechExecEnterprise.Output.ServerError -> {
                    success = false
                    view?.showServerError()
                }
                LoginToSpeechExecEnterprise.Output.NoUserFound -> {
                    success = false
                    view?.showUserNotFoundError()
                }
                LoginToSpeechExecEnterprise.Output.LicenseNotAvailable -> {
                    success = false
                    view?.showLicenseNotAvailableError()
                }
                LoginToSpeechExecEnterprise.Output.WrongCredentials -> {
                    success = false
                    view?.showCredentialError()
                }
                LoginToSpeechExecEnterprise.Output.NetworkError -> {
                    success = false
                    view?.showNetworkError()
                }
                LoginToSpeechExecEnterprise.Output.NoAuthorRoleFound -> {
                    success = false
                    view?.showNoAuthorMessage(appInfo.appName)
                }
                else -> {
                    success = false
                    view?.showUnexpectedError()
                }
            }

            // Logged after every outcome; the third argument is always true here.
            analytics.speechExecEnterpriseLogin(url, useAppProxy, true, success)
        }
    }

    override fun onPasswordChanged(password: String) {
        this.password = password
        validateCredentials()
    }

    override fun onUsernameChanged(username: String) {
        this.username = username
        validateCredentials()
    }

    override fun onUrlChanged(url: String) {
        this.url = url
        validateCredentials()
    }

    override fun onAppProxyToggled(useAppProxy: Boolean) {
        this.useAppProxy = useAppProxy
        validateCredentials()
    }

    override fun onClientIdChanged(clientId: String) {
        this.appProxyClientId = clientId
        validateCredentials()
    }

    override fun onAuthorityUrlChanged(authorityUrl: String) {
        this.appProxyAuthorityUrl = authorityUrl
        validateCredentials()
    }

    override fun onRedirectUrlChanged(redirectUrl: String) {
        this.appProxyRedirectUrl = redirectUrl
        validateCredentials()
    }

    /**
     * The loading indicator is still showing from onLoginClick, and login() hides it after the use
     * case returns.
     */
    override fun onAppProxyAuthenticationSuccess() {
        login()
    }

    override fun onAppProxyAuthenticationCanceled() {
        view?.hideLoadingIndicator()
    }

    override fun onAppProxyAuthenticationError() {
        view?.hideLoadingIndicator()
        view?.showAppProxyAuthenticationError()
    }

    /**
     * Runs after every state change. With no view attached, both branches return without effect.
     */
    private fun validateCredentials() {
        if (validateUsernamePassword() && validateProxyParameters()) {
            view?.enableSignInButton() ?: return
        } else {
            view?.disableSignInButton() ?: return
        }
    }

    /**
     * The url must be longer than three characters and not blank: "abc" fails on length, while "
     * a" passes both checks.
     */
    private fun validateUsernamePassword(): Boolean {
        return (url.length > 3
                && url.isNotBlank()
                && username.isNotBlank()
                && password.isNotBlank())
    }

    /**
     * With the toggle off this passes whatever the proxy fields hold. With it on, all three must
     * be non-blank.
     */
    private fun validateProxyParameters(): Boolean {
        return (!useAppProxy
                || (appProxyAuthorityUrl.isNotBlank()
                && appProxyRedirectUrl.isNotBlank()
                && appProxyClientId.isNotBlank()))
    }

    /**
     * Delegates to the main-context scope, so launch runs there and cancelChildJobs can cancel
     * those jobs.
     */
    override val coroutineContext: CoroutineContext
        get() = mainContextScope.coroutineContext

    override fun cancelChildJobs() {
        mainContextScope.cancelChildJobs()
    }

}
