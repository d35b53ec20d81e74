/*
 * Defines how the screen for purging local dictation data and its presenter talk to each other.
 * The presenter sends interval options, progress, results and a confirmation warning to the view.
 * The view reports clicks, accepted warnings and interval choices back to the presenter.
 */
package settings

import prdm.entity.DictationPurgeInterval
import util.presentation.BasePresenter
import util.presentation.BaseView

interface DeleteLocalDataContract {

    interface View : BaseView {

        /**
         * selectedIndex is a position within enums, marking the option to show as chosen.
         */
        fun showPurgeIntervalOptions(enums: List<DictationPurgeInterval>, selectedIndex: Int)

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun showSuccessMessage()

        fun showUnexpectedError()

        fun showDeleteLocalDictationDataWarning()
    }

    interface Presenter : BasePresenter<View> {

        fun onDeleteLocalDictationDataWarningAccepted()

        fun onDeleteLocalDictationDataClicked()

        fun onIntervalSelected(interval: DictationPurgeInterval)
    }
}
