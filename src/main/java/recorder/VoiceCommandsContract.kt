/*
 * Defines the view-presenter contract for browsing voice command categories: the presenter reacts
 * to category, add-command and error actions, and the view shows lists, a loading indicator or an
 * error.
 */
package recorder

import recorder.speechtotext.entity.SpeechToTextCommandCategory
import util.presentation.BasePresenter
import util.presentation.BaseView

interface VoiceCommandsContract {

    interface View : BaseView {

        fun close()

        fun showLoadingIndicator()

        fun hideLoadingIndicator()

        fun hideAddNewCustomCommandButton()

        /**
         * Categories arrive as plain titles, and the one picked comes back as a String to
         * onCommandListCategorySelected.
         */
        fun showCommandCategoryList(list: List<String>)

        fun showCommandList(commandCategory: SpeechToTextCommandCategory)

        fun showCustomCommandList()

        fun showAddNewCustomCommand()

        fun showUnexpectedError()

    }

    interface Presenter : BasePresenter<View> {

        fun onCommandListCategorySelected(title: String)

        fun onCustomCommandCategorySelected()

        fun onAddNewCustomCommandClicked()

        fun onUnexpectedErrorAction()

    }

}
