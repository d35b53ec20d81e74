/*
 * Declares the presenter and view pair for choosing a preferred typist and an alternative typist,
 * each picked from a list of Assignee entries.
 */
package settings

import torleza.entity.Assignee
import util.presentation.BasePresenter
import util.presentation.BaseView

interface SelectPreferredTypistContract {

    interface Presenter : BasePresenter<View> {

        fun onPreferredTypistSelected(typistId: String)
        fun onPreferredTypistClicked()

        fun onAlternativeTypistSelected(typistId: String)
        fun onAlternativeTypistClicked()

        fun onDeletePreferredTypistClicked()
        fun onDeleteAlternativeTypistClicked()

        fun onCloseClick()
    }

    interface View : BaseView {
        /**
         * selectedTypistId is nullable, so a list can be shown with no entry marked.
         */
        fun showPreferredTypistList(typists: List<Assignee>, selectedTypistId: String?)
        fun showAlternativeTypistList(typists: List<Assignee>, selectedTypistId: String?)

        /**
         * Each typist has its own lock flag, while the visibility flag applies only to the
         * alternative typist.
         */
        fun showSelectedTypists(
            preferredTypist: Assignee?,
            isPreferredTypistLocked: Boolean,
            alternativeTypist: Assignee?,
            isAlternativeTypistVisible: Boolean,
            isAlternativeTypistLocked: Boolean
        )

        fun showSettingIsLockedMessage()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun showErrorAndClose()
        fun close()
        fun showUnexpectedError()
    }

}
