/*
 * Defines the contract between the dictation list screen and its presenter. The presenter receives
 * user actions such as refresh, group and page changes, search, new dictation and dictation
 * clicks. The view exposes display operations: paged dictation lists per group, error messages,
 * sync and download progress, the player and the new item actions. Working copy recovery is a
 * round trip. The view is shown the original and the recovered copy, and the user's choice comes
 * back to the presenter with one of them.
 */
package torleza

import torleza.entity.Dictation
import torleza.entity.DictationGroup
import torleza.entity.TorleZaNewItemAction

import login.entity.Service
import login.entity.User

import util.presentation.BasePresenter
import util.presentation.BaseView

interface TorleZaContract {
    interface View : BaseView {
        fun disableScreenLock()
        fun enableScreenLock()

        // General
        fun showDictations(group: DictationGroup, dictations: List<Dictation>, highlightedDictationIds: List<String>, page: Int, hasMorePages: Boolean, user: User)
        fun showDictationUploadInProgressWarning()
        fun showTrialMinutesEndedError()
        fun showFileSystemError()
        fun showServerError()
        fun showNetworkError()
        fun showUnexpectedError()
        fun showUnsupportedAudioFormatError()
        fun showLogin()
        fun showAppSettings()

        fun showDictationSearch()

        fun decorateForService(service: Service)
        /**
         * Both dictations are kept so the view can pass the right one back through the recover or
         * discard presenter methods.
         */
        fun showRecoveredWorkingCopyMessage(originalDictation: Dictation, dictationWorkingCopy: Dictation)
        fun showDictationRecorder(dictation: Dictation, isExistingDictation: Boolean)
        fun hideMenuRecordButton()
        fun showSpeechToTextRecorder(dictation: Dictation)
        /**
         * Reports the current item out of the total number being synced.
         */
        fun showDictationSyncProgress(current: Int, total: Int)
        fun hideDictationSyncProgress()
        fun showSeeServerOfflineMessage()
        fun hideSeeServerOfflineMessage()
        fun hideErrors()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()

        // Dictation Player
        fun showDictationPlayer(dictation: Dictation)
        fun hideDictationPlayer()

        // Pagination
        fun showGroupLoading(group: DictationGroup)
        fun hideGroupLoading(group: DictationGroup)
        fun showGroup(group: DictationGroup)
        fun highlightDictationsAsUpdated(group: DictationGroup, dictationIds: List<String>)
        fun showAccountSuspendedMessage()

        // Download
        fun showDownloadProgress(name: String, totalBytes: Long, currentBytes: Long)
        fun hideDownloadProgress()

        // New Dictation
        fun showAvailableNewItemActions(actions: List<TorleZaNewItemAction>, minutes: String?)
    }

    interface Presenter : BasePresenter<View> {
        // Pagination
        fun onRefresh(dictationGroup: DictationGroup)
        /**
         * Gets both the group being left with its current page and the group being chosen.
         */
        fun onGroupClick(previousGroup: DictationGroup, group: DictationGroup, currentPageNumber: Int)
        fun onPageClick(group: DictationGroup, page: Int)
        fun onSearchClick()

        // Dictation
        fun onNewDictationClick()
        fun onNewSpeechRecognitionClick()
        fun onDictationClick(dictation: Dictation)

        // Working Copy
        fun onRecoverWorkingCopyAndOpenRecorderClick(dictationWorkingCopy: Dictation)
        /**
         * Gets the original dictation, so the recorder opens without the recovered changes.
         */
        fun onDiscardWorkingCopyAndOpenRecorderClick(originalDictation: Dictation)
        fun onSettingsClick()
    }
}
