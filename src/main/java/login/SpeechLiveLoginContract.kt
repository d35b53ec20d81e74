/*
 * Declares the view and presenter pair for the SpeechLive sign-in screen. It covers interactive
 * identity-provider login, account selection, a multi-factor request, an email and password login,
 * and a switch to SpeechExec Enterprise login.
 */
package login

import login.entity.User

import util.presentation.BasePresenter
import util.presentation.BaseView

interface SpeechLiveLoginContract {

    interface View : BaseView {

        fun logInWithIdentityProviderInteractively()
        fun showTorleZa()
        fun showAccountSelector(accounts: List<User>)
        fun hideAccountSelector()
        fun showMultiFactorAuthenticationRequest(account: User)
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun showSettings()
        fun showNoAuthorMessage(appName: String)
        fun showAccountExpiredMessage()
        fun showFileSystemError()
        fun showSpeechExecEnterpriseLogin()
        fun showServerError()
        fun showNetworkError()
        fun showUnexpectedError()
        /**
         * This pair lets the presenter show or hide the SpeechExec Enterprise entry point.
         */
        fun showSpeechExecEnterpriseLoginButton()
        fun hideSpeechExecEnterpriseLoginButton()
    }

    interface Presenter : BasePresenter<View> {

        fun onSettingsClick()
        fun onLogInClick()
        /**
         * These three report how an identity-provider login ended; a failure arrives only as a
         * string.
         */
        fun onIdentityTokenReceived(identityProviderAccessToken: String)
        fun onIdentityProviderLoginCanceled()
        fun onIdentityProviderLoginFailed(error: String)
        fun onAccountSelected(account: User)
        fun onAlternativeLoginClick(email: String, password: String)
        fun onMultiFactorAuthenticationRequestAccepted(account: User)
        fun onSpeechExecEnterpriseLoginClick()
    }

}
