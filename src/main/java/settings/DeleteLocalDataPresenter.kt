/*
 * Drives the local-data deletion screen. On attach, it reads the current user and the stored purge
 * interval, then shows the allowed intervals with one preselected. Each interval choice is written
 * straight to AppSettings. Deletion runs only after the view's warning is accepted. It runs on the
 * IO context while a loading indicator shows, and its boolean result selects the success or error
 * message. Coroutines are launched in a scope bound to the main context through delegation.
 */
package settings

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.entity.Service
import login.usecase.GetCurrentUser
import prdm.entity.DictationPurgeInterval
import settings.entity.AppSettings
import settings.usecase.DeleteAllLocalDictationData
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class DeleteLocalDataPresenter(
    mainContext: CoroutineContext,
    private val ioDispatcherContext: CoroutineContext,
    override val logger: Logger,
    private val getCurrentUser: GetCurrentUser,
    private val appSettings: AppSettings,
    private val deleteAllLocalDictationData: DeleteAllLocalDictationData
) : DeleteLocalDataContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    override var view: DeleteLocalDataContract.View? = null

    override fun onAttachView(view: DeleteLocalDataContract.View) {
        // Calls the non-null parameter at the end, unlike the other handlers, which use the
        // nullable view field.
        launch {
            val currentUser = getCurrentUser()
            // SpeechLive users cannot keep dictations forever or delete them right after sending
            val intervalOptions = if (currentUser?.service == Service.SPEECHLIVE) {
                DictationPurgeInterval.values()
                    .toList()
                    .minus(DictationPurgeInterval.DELETE_AFTER_SENDING)
                    .minus(DictationPurgeInterval.NEVER)
            } else DictationPurgeInterval.values()
                .toList()

            // Options are matched by their interval value, not by enum identity. Example: a
            // SpeechLive user whose stored value equals NEVER's interval finds no match, because
            // NEVER was removed, so the 15-day option is selected instead.
            var selectedIndex = intervalOptions.indexOfFirst { it.interval == appSettings.purgeInterval }
            if (selectedIndex == -1)
                selectedIndex = intervalOptions.indexOfFirst { it.interval == DictationPurgeInterval.TIME_15DAYS.interval }

            view.showPurgeIntervalOptions(intervalOptions, selectedIndex)
        }
    }

    override fun onDetachView() {}

    override fun onDeleteLocalDictationDataWarningAccepted() {
        launch {
            // Safe calls skip UI updates when no view is set.
            view?.showLoadingIndicator()
            // The deletion runs on the IO context so the main context is not blocked, then
            // execution resumes on the main scope to update the UI.
            val deleteSuccessful = withContext(ioDispatcherContext) { deleteAllLocalDictationData() }
            view?.hideLoadingIndicator()
            if (deleteSuccessful) {
                // The stored file-name suffix is reset only when deletion reports success.
                appSettings.fileNameExistsSuffix = ""
                view?.showSuccessMessage()
            } else view?.showUnexpectedError()
        }
    }

    override fun onDeleteLocalDictationDataClicked() {
        view?.showDeleteLocalDictationDataWarning()
    }

    override fun onIntervalSelected(interval: DictationPurgeInterval) {
        // Stores the raw interval value that onAttachView later matches to preselect an option.
        appSettings.purgeInterval = interval.interval
    }
}
