/*
 * Declares the contract for a screen listing custom voice commands. The presenter handles adding,
 * selecting, enabling and deleting commands by commandId. The view renders the list or one
 * command's details, opens the add screen, shows duplicate and unexpected errors, and toggles a
 * loading indicator and the add button.
 */
package recorder

import recorder.speechtotext.entity.CustomCommand
import util.presentation.BasePresenter
import util.presentation.BaseView

interface CustomVoiceCommandListContract {
    interface Presenter : BasePresenter<View> {
        fun onAddNewCustomCommandClicked()
        fun onCustomCommandSelected(commandId: String)
        fun onCustomCommandEnabled(commandId: String, isEnabled: Boolean)
        fun onDeleteCustomCommandClicked(commandId: String)
    }

    interface View : BaseView {
        fun showCustomCommandList(customCommands: List<CustomCommand>)
        fun showCustomCommandDetails(customCommand: CustomCommand)
        fun showAddNewCustomCommand()
        fun hideAddNewCustomCommandButton()
        fun showCommandAlreadyExistsError()
        fun showUnexpectedError()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
    }
}
