/*
 * Builds a support request on the main coroutine context. A contact-support click fetches the log
 * archive, builds a title and a diagnostic message from app, device and optional current-user
 * details, and hands all three to the view. Every view call goes through a nullable reference, so
 * nothing is shown while no view is set. Gaining focus separately launches a cleanup of the app's
 * temporary files.
 */
package support

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import login.usecase.GetCurrentUser
import support.usecase.GetLogFile
import util.environment.AppInfo
import util.environment.EnvironmentInfo
import util.io.usecase.DeleteAppTemporaryFiles
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class SupportPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val getLogsArchiveFile: GetLogFile,
    private val appInfo: AppInfo,
    private val environmentInfo: EnvironmentInfo,
    private val getCurrentUser: GetCurrentUser,
    private val deleteAppTemporaryFiles: DeleteAppTemporaryFiles
) : SupportContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    override var view: SupportContract.View? = null

    override fun onAttachView(view: SupportContract.View) {
        // Nothing to do when the view is attached.
    }

    override fun onDetachView() {
        // Nothing to do when the view is detached.
    }

    override fun onContactSupportButtonClick() {
        launch {

            // The loading indicator is hidden before the null check, so it is cleared both when
            // the archive is missing and when the form is shown.
            view?.showLoadingIndicator()
            val logsArchiveFile: String? = getLogsArchiveFile()
            view?.hideLoadingIndicator()
            // A null archive path ends the flow with an error, so no form is shown without logs.
            if (logsArchiveFile == null) {
                view?.showFileSystemError()
                return@launch
            }

            // Stays empty when there is no current user, so the message then goes straight from
            // the install line to the locale line.
            var workfloUserInfo = ""
            getCurrentUser()?.let {
                workfloUserInfo = "Workflow User ID: ${it.id}\n" +
                    "Workflow Account ID: ${it.subscriptionId}\n" +
                    "User Email: ${it.email}\n" +
                    "User Region: ${it.region}\n"
            }

            val titleInfo = appInfo.appName +
                " " + environmentInfo.osName +
                " " + appInfo.appVersion

            val messageInfo = StringBuilder().apply {
                append("App Name: ").append(appInfo.appName)
                append("\nApp Version: ").append(appInfo.appVersion)
                append("\nInstall ID: ").append(appInfo.installId)
                append("\n")
                append(workfloUserInfo)
                append("Locale: ").append(environmentInfo.iso2language).append('-').append(environmentInfo.iso2country)
                append("\nOS Name: ").append(environmentInfo.osName)
                append("\nOS Version: ").append(environmentInfo.osVersion)
                append("\nManufacturer: ").append(environmentInfo.manufacturerName)
                append("\nDevice Model: ").append(environmentInfo.modelName)
            }.toString()

            view?.showSupportForm(logsArchiveFile, titleInfo, messageInfo)
        }
    }

    override fun onFocus() {
        super.onFocus()
        // The deletion runs asynchronously after the base focus handling, and its result is
        // neither awaited nor checked.
        launch {
            deleteAppTemporaryFiles()
        }
    }
}
