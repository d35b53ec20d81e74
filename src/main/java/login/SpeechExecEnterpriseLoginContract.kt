/*
 * Declares the view and presenter pair for the SpeechExec Enterprise sign-in screen. The presenter
 * receives each field edit and the login click, and drives the view through loading, error and
 * navigation calls. When the app proxy is used, the view shows the proxy authentication and
 * reports the result back through one of three presenter callbacks.
 */
package login

import util.presentation.BasePresenter
import util.presentation.BaseView

interface SpeechExecEnterpriseLoginContract {

    interface View : BaseView {

        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun showCredentialError()
        fun showNetworkError()
        fun showLicenseNotAvailableError()
        fun showNoAuthorMessage(appName: String)
        fun showServerError()
        fun showUnexpectedError()
        fun showUserNotFoundError()
        fun goToTorleZa()
        /**
         * Each setter carries a lock flag next to the value; the presenter passes the matching
         * lock setting from AppSettings.
         */
        fun setApiUrl(url: String, isLocked: Boolean)
        fun setUsername(username: String, isLocked: Boolean)
        fun setAuthorityUrl(authorityUrl: String, isLocked: Boolean)
        fun showAppProxyAuthentication()
        fun showAppProxyAuthenticationError()
        fun enableProxyToggle()
        fun enableSignInButton()
        fun disableSignInButton()
        fun setClientId(clientId: String, isLocked: Boolean)
        fun setRedirectUrl(redirectUrl: String, isLocked: Boolean)
    }

    interface Presenter : BasePresenter<View> {

        fun onPasswordChanged(password: String)
        fun onUsernameChanged(username: String)
        fun onUrlChanged(url: String)
        fun onAppProxyToggled(useAppProxy: Boolean)
        fun onAuthorityUrlChanged(authorityUrl: String)
        fun onRedirectUrlChanged(redirectUrl: String)
        fun onLoginClick(
                username: String, password: String, url: String, authorityUrl: String,
                redirectUrl: String, clientId:String)

        /**
         * The presenter handles these after showAppProxyAuthentication. Success runs the login,
         * cancel only hides the loading indicator, and error also shows the proxy error.
         */
        fun onAppProxyAuthenticationSuccess()
        fun onAppProxyAuthenticationCanceled()
        fun onAppProxyAuthenticationError()
        fun onClientIdChanged(clientId: String)
    }

}
