/*
 * Declares the presenter and view contract for a screen that adds or edits one custom voice
 * command. The presenter takes save, discard and delete clicks and their dialog confirmations. The
 * view shows the command, the dialogs, errors and a delete button, or closes.
 */
package recorder

import util.presentation.BasePresenter
import util.presentation.BaseView

interface AddOrUpdateCustomVoiceCommandContract {
    interface Presenter : BasePresenter<View> {
        fun onSaveCustomCommandClicked(command: String, replacement: String)
        fun onDiscardCustomCommandClicked()
        fun onDeleteCustomCommandClicked()
        fun onDeleteConfirmationDialogClicked()
        fun onDiscardConfirmationDialogClicked()
    }

    interface View : BaseView {
        fun showCommand(command: String, replacement: String)
        fun showDiscardConfirmationDialog()
        fun showDeleteConfirmationDialog()
        fun showCommandExistError()
        fun showDeleteButton()
        fun showUnexpectedError()
        fun close()
    }
}
