/*
 * Runs the app's startup sequence once a view attaches. A single coroutine performs migrations
 * with a progress indicator, then file housekeeping, then configuration: PRDM settings first,
 * otherwise the device-management config, then the admin-defined ValviTro. Finally it reads the
 * current user and sends the view to login, dictations or a security prompt. That choice depends
 * on whether a user exists, on connectivity and on a two-flag authentication result. All
 * coroutines run in the context of a MainContextScope delegate, which also cancels them.
 */
package start

import valvitro.usecase.CheckAndApplyAdminDefinedValviTro
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import login.identity.AzureAppProxy
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import login.usecase.GetCurrentUser
import prdm.usecase.CheckAndApplyPrdmSettings
import start.usecase.ApplyDeviceManagementConfig
import start.usecase.CheckIfShouldShowSecurityPrompt
import start.usecase.CheckUserAuthenticated
import start.usecase.DeleteOldDictationFiles
import start.usecase.EncryptWorkingCopies
import start.usecase.PerformAppMigration
import start.usecase.RecoverTemporaryAudioFiles
import util.config.DeviceManagementConfig
import util.config.FeatureFlagsConfig
import util.io.usecase.DeleteAppTemporaryFiles
import util.log.Logger
import util.network.NetworkConnectivityMonitor
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class StartPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val getCurrentUser: GetCurrentUser,
    private val checkUserAuthenticated: CheckUserAuthenticated,
    private val networkConnectivityMonitor: NetworkConnectivityMonitor,
    private val performAppMigrations: PerformAppMigration,
    private val deleteAppTemporaryFiles: DeleteAppTemporaryFiles,
    private val deleteOldDictationFiles: DeleteOldDictationFiles,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings,
    private val azureAppProxy: AzureAppProxy,
    private val featureFlagsConfig: FeatureFlagsConfig,
    private val checkIfShouldShowSecurityPrompt: CheckIfShouldShowSecurityPrompt,
    private val encryptWorkingCopies: EncryptWorkingCopies,
    private val applyDeviceManagementConfig: ApplyDeviceManagementConfig,
    private val uemConfig: DeviceManagementConfig,
    private val checkAndApplyPrdmSettings: CheckAndApplyPrdmSettings,
    private val recoverTemporaryAudioFiles: RecoverTemporaryAudioFiles,
    private val defaultCheckAndApplyAdminDefinedValviTro: CheckAndApplyAdminDefinedValviTro
) : StartContract.Presenter, PresenterCoroutineScope {

    /**
     * Set on attach and left unchanged by onDetachView, so later navigation reaches the last
     * attached view.
     */
    override var view: StartContract.View? = null

    /**
     * Supplies the coroutine context for every launch here and performs child-job cancellation.
     */
    private val delegate = MainContextScope(mainContext, logger)

    override fun onAttachView(view: StartContract.View) {
        this.view = view
        // Called before the startup coroutine is launched, so it runs ahead of every startup step.
        featureFlagsConfig.load()

        launch {
            // This is the non-null view parameter captured by the lambda, not the presenter's
            // property.
            view.showAppUpdateProgress()
            performAppMigrations()
            view.hideAppUpdateProgress()
            recoverTemporaryAudioFiles()
            deleteAppTemporaryFiles()
            deleteOldDictationFiles()
            encryptWorkingCopies()
            // The device-management config is applied only when this returns false, so PRDM
            // settings take precedence over it.
            val prdmApplied = checkAndApplyPrdmSettings()
            if (!prdmApplied) {
                applyDeviceManagementConfig(uemConfig)
            }
            defaultCheckAndApplyAdminDefinedValviTro()
            val user = getCurrentUser()
            // Skips all navigation if the coroutine was cancelled, for example through
            // cancelChildJobs, during the suspending steps above.
            if (isActive) {
                if (user == null) {
                    logger.i("No current user set.")
                    // Reads the presenter's property rather than the captured parameter, so
                    // navigation goes through the currently stored view.
                    this@StartPresenter.view?.goToLogin()
                } else {
                    logger.i("Current user: $user")
                    if (speechExecEnterpriseSettings.isAppProxyEnabled) {
                        // The result is only logged; startup continues the same way whether
                        // initialization succeeds or not.
                        if (azureAppProxy.initializeProxyClient(
                                speechExecEnterpriseSettings.appProxyClientId,
                                speechExecEnterpriseSettings.appProxyRedirectUrl,
                                speechExecEnterpriseSettings.appProxyAuthorityUrl,
                                AzureAppProxy.getScope(speechExecEnterpriseSettings.apiBaseUrl)
                            )
                        ) {
                            logger.i("App Proxy initialized successfully")
                        }
                    }

                    // With no connection, checkUserAuthenticated is never called and the user goes
                    // straight to the security-prompt check.
                    if (networkConnectivityMonitor.getConnectionType() == NetworkConnectivityMonitor.ConnectionType.NONE) {
                        // If there is no Internet connection, we keep the user signed in.
                        logger.i("No Internet connection available. Keeping the user signed in.")
                        goToDictationsIfSecurityPromptDisabled()
                    } else {
                        // The pair's first flag means authenticated and its second means offline
                        // access is kept. They are checked in that order, so (true, any) and
                        // (false, true) both lead to the security-prompt check, while (false,
                        // false) leads to login.
                        val authenticated = checkUserAuthenticated(user)
                        when {
                            // If the user was authenticated...
                            authenticated.first -> {
                                logger.i("Current user authenticated.")

                                goToDictationsIfSecurityPromptDisabled()
                            }

                            // If the user was not authenticated, but offline access is kept...
                            authenticated.second -> {
                                logger.i("Current user not authenticated, but keeping offline access.")

                                goToDictationsIfSecurityPromptDisabled()
                            }

                            // If the user was not authenticated and couldn't keep offline access...
                            else -> {
                                logger.i("Current user not authenticated.")
                                this@StartPresenter.view?.goToLogin()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches its own coroutine in the same scope. The suspending check chooses between
     * dictations and the security prompt, and there is no isActive guard here.
     */
    fun goToDictationsIfSecurityPromptDisabled() {
        launch {
            if (!checkIfShouldShowSecurityPrompt()) {
                view?.goToDictations()
            } else {
                view?.showSecurityPrompt()
            }
        }
    }

    override fun onDetachView() {
      //no-op
    }

    /**
     * Cancels coroutines launched through the delegate, including the startup sequence, which then
     * skips navigation at its isActive check.
     */
    override fun cancelChildJobs() {
        delegate.cancelChildJobs()
    }

    /**
     * Delegated so that launch in this class uses the delegate's context and its cancellation.
     */
    override val coroutineContext: CoroutineContext
        get() = delegate.coroutineContext
}
