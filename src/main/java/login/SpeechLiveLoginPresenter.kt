/*
 * Drives the login screen: the view is asked to sign in with an identity provider, reports the
 * token back, and the presenter fetches the author accounts for it, or for an email and password
 * on the alternative path. Zero accounts show a no-author message, one account goes straight to
 * onAccountSelected, and several open a selector that calls back into it. onAccountSelected checks
 * subscription and MFA state before logging in. Accepting an MFA request updates the status with
 * the stored token and then restarts the interactive login. Async work runs through launch on the
 * scope built from mainContext, and onDetachView calls cancelChildJobs.
 */
package login

import kotlinx.coroutines.launch
import login.entity.SubscriptionState
import login.entity.User
import login.usecase.GetAuthorAccountsWithEmailAndPassword
import login.usecase.GetAuthorAccountsWithIdentityToken
import login.usecase.LogInUserWithAccount
import login.usecase.UpdateMfaStatus
import util.analytics.Analytics
import util.analytics.ScreenView
import util.config.FeatureFlagsConfig
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.log.Logger
import util.network.NetworkError
import util.network.ServerError
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope
import kotlin.coroutines.CoroutineContext

internal class SpeechLiveLoginPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val getAuthorAccountsWithIdentityToken: GetAuthorAccountsWithIdentityToken,
    private val getAuthorAccountsWithEmailAndPassword: GetAuthorAccountsWithEmailAndPassword,
    private val logInUserWithAccount: LogInUserWithAccount,
    private val updateMfaStatus: UpdateMfaStatus,
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
    private val featureFlagsConfig: FeatureFlagsConfig,
    private val analytics: Analytics
) : SpeechLiveLoginContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    /**
     * Every use goes through a null-safe call, so results that arrive while no view is attached
     * are dropped without error.
     */
    override var view: SpeechLiveLoginContract.View? = null

    /**
     * Token from the most recent identity-provider sign-in, later passed to updateMfaStatus; the
     * email-and-password path never changes it.
     */
    private var lastIdentityProviderToken = ""

    override fun onDetachView() {
        cancelChildJobs()
    }

    override fun onAttachView(view: SpeechLiveLoginContract.View) {
        // The flag is read on every attach, so a change in remote config shows up the next time a
        // view is attached.
        if (featureFlagsConfig.isSpeechExecEnterpriseLoginEnabled) {
            logger.i("SpeechExec Enterprise login enabled via remote config. Showing login UI.")
            view.showSpeechExecEnterpriseLoginButton()
        } else {
            logger.i("SpeechExec Enterprise login disabled via remote config. Hiding login UI.")
            view.hideSpeechExecEnterpriseLoginButton()
        }
    }

    override fun onFocus() {
        super.onFocus()

        analytics.screenView(ScreenView.LOGIN)
    }

    override fun onLogInClick() {
        // Cleared before a new interactive login, so a later MFA acceptance cannot send a token
        // from an earlier sign-in.
        lastIdentityProviderToken = ""

        view?.showLoadingIndicator()
        view?.logInWithIdentityProviderInteractively()
    }

    override fun onAlternativeLoginClick(email: String, password: String) {
        launch {
            // App name and OS name joined by one space, used only as the argument of the no-author
            // message.
            val appNameAndOs = "${appInfo.appName} ${environmentInfo.osName}"
            val output = getAuthorAccountsWithEmailAndPassword(email, password)
            view?.hideLoadingIndicator()
            when (output) {
                is GetAuthorAccountsWithEmailAndPassword.Output.Success -> {
                    val accounts = output.accounts

                    // Example: 0 accounts shows the no-author message, 1 account is logged in
                    // directly without showing the selector, and 3 accounts open the selector.
                    when {
                        accounts.isEmpty() -> view?.showNoAuthorMessage(appNameAndOs)
                        accounts.size == 1 -> onAccountSelected(accounts.first())
                        else -> view?.showAccountSelector(accounts)
                    }
                }
                // A missing author role gives the same message as an empty account list.
                GetAuthorAccountsWithEmailAndPassword.Output.NoAuthorRoleFound -> view?.showNoAuthorMessage(appNameAndOs)
                GetAuthorAccountsWithEmailAndPassword.Output.ServerError -> view?.showServerError()
                GetAuthorAccountsWithEmailAndPassword.Output.NetworkError -> view?.showNetworkError()
                GetAuthorAccountsWithEmailAndPassword.Output.UnexpectedError -> view?.showUnexpectedError()
            }
        }
    }

    override fun onSpeechExecEnterpriseLoginClick() {
        view?.showSpeechExecEnterpriseLogin()
    }

    override fun onSettingsClick() {
        view?.showSettings()
    }

    override fun onIdentityTokenReceived(identityProviderAccessToken: String) {
        // Stored before the coroutine starts, so an MFA acceptance made after the accounts arrive
        // uses this token.
        lastIdentityProviderToken = identityProviderAccessToken

        launch {
            val appNameAndOs = "${appInfo.appName} ${environmentInfo.osName}"
            val output = getAuthorAccountsWithIdentityToken(identityProviderAccessToken)
            view?.hideLoadingIndicator()
            when (output) {
                is GetAuthorAccountsWithIdentityToken.Output.Success -> {
                    val accounts = output.accounts

                    when {
                        accounts.isEmpty() -> view?.showNoAuthorMessage(appNameAndOs)
                        accounts.size == 1 -> onAccountSelected(accounts.first())
                        else -> view?.showAccountSelector(accounts)
                    }
                }
                GetAuthorAccountsWithIdentityToken.Output.NoAuthorRoleFound -> view?.showNoAuthorMessage(appNameAndOs)
                GetAuthorAccountsWithIdentityToken.Output.ServerError -> view?.showServerError()
                GetAuthorAccountsWithIdentityToken.Output.NetworkError -> view?.showNetworkError()
                GetAuthorAccountsWithIdentityToken.Output.UnexpectedError -> view?.showUnexpectedError()
            }
        }
    }

    /**
     * The error text only goes to the log; the user sees the generic unexpected-error message.
     */
    override fun onIdentityProviderLoginFailed(error: String) {
        view?.hideLoadingIndicator()
        view?.showUnexpectedError()
        logger.e("Identity authentication failed!", error)
    }

    /**
     * A cancel is not treated as an error: only the loading indicator is hidden.
     */
    override fun onIdentityProviderLoginCanceled() {
        view?.hideLoadingIndicator()
        logger.i("Identity authentication canceled")
    }

    /**
     * After MFA is marked true for the account, interactive login is restarted, so a fresh token
     * again flows through onIdentityTokenReceived and the account lookup.
     */
    override fun onMultiFactorAuthenticationRequestAccepted(account: User) {
        view?.hideAccountSelector()
        view?.showLoadingIndicator()

        launch {
            val output = updateMfaStatus(account, true, lastIdentityProviderToken)
            view?.hideLoadingIndicator()

            when(output) {
                // ApiError is mapped by the kind of wrapped error, and anything other than a
                // server or network error falls back to the unexpected-error message.
                UpdateMfaStatus.Output.Success -> view?.logInWithIdentityProviderInteractively()
                is UpdateMfaStatus.Output.ApiError -> when(output.error) {
                    is ServerError -> view?.showServerError()
                    is NetworkError -> view?.showNetworkError()
                    else -> view?.showUnexpectedError()
                }
            }
        }
    }

    override fun onAccountSelected(account: User) {
        // Checks run in order: unknown subscription, then expired, then unmet MFA. Each returns
        // before the selector is hidden or loading is shown, so the selector stays open for
        // another choice.
        if (account.subscriptionStateEnum == SubscriptionState.UNKNOWN) {
            view?.showUnexpectedError()
            return
        }

        if (account.subscriptionStateEnum == SubscriptionState.EXPIRED) {
            view?.showAccountExpiredMessage()
            return
        }

        if (!account.isMfaRequirementSatisfied) {
            view?.showMultiFactorAuthenticationRequest(account)
            return
        }

        view?.hideAccountSelector()
        view?.showLoadingIndicator()

        launch {
            // Becomes false for every output other than Success, and only that one value is
            // reported to analytics.
            var isSuccessful = true

            val output = logInUserWithAccount(account)
            view?.hideLoadingIndicator()

            if (output is LogInUserWithAccount.Output.Success) {
                view?.showTorleZa()
            } else {
                isSuccessful = false

                when (output) {
                    LogInUserWithAccount.Output.ServerError -> view?.showServerError()
                    LogInUserWithAccount.Output.NetworkError -> view?.showNetworkError()
                    LogInUserWithAccount.Output.FileSystemError -> view?.showFileSystemError()
                    LogInUserWithAccount.Output.UnexpectedError -> view?.showUnexpectedError()
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            // Exactly one analytics event is sent per login attempt that gets past the guards,
            // after the view has already been updated.
            analytics.speechLiveLogin(isSuccessful)
        }
    }
}
