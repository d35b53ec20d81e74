/*
 * Presents the custom voice commands for one language code and keeps a local copy of them in
 * customCommands. onFocus loads that copy through the get use case. Toggle and delete handlers
 * call their use cases and, on success, patch the local copy and redraw it instead of reloading.
 * All asynchronous work runs in the main-context coroutine scope. While recording, the add button
 * is hidden and command details cannot be opened.
 */
package recorder

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

import recorder.speechtotext.entity.CustomCommand
import recorder.usecase.DeleteCustomVoiceCommand
import recorder.usecase.GetCustomVoiceCommands
import recorder.usecase.UpdateCustomVoiceCommand

import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class CustomVoiceCommandListPresenter(
    private val mainContext: CoroutineContext,
    private val languageCode: String,
    private val isRecording: Boolean,
    private val getCustomVoiceCommands: GetCustomVoiceCommands,
    private val updateCustomVoiceCommand: UpdateCustomVoiceCommand,
    private val deleteCustomVoiceCommand: DeleteCustomVoiceCommand,
    override val logger: Logger,
) : CustomVoiceCommandListContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    override var view: CustomVoiceCommandListContract.View? = null

    /**
     * Empty until onFocus finishes loading, so lookups by commandId before then find nothing and
     * the handlers do nothing visible.
     */
    private var customCommands: List<CustomCommand> = listOf()

    override fun onAttachView(view: CustomVoiceCommandListContract.View) {
        this.view = view
        if (isRecording) {
            view.hideAddNewCustomCommandButton()
        }
    }

    override fun onDetachView() {
        // NOP
    }

    override fun onFocus() {
        super.onFocus()
        launch {
            view?.showLoadingIndicator()
            val customCommands = getCustomVoiceCommands(languageCode)
            // Stored before display so later toggle, select and delete handlers search the same
            // list the user is looking at.
            this@CustomVoiceCommandListPresenter.customCommands = customCommands
            view?.showCustomCommandList(customCommands)
            view?.hideLoadingIndicator()
        }
    }

    override fun onCustomCommandEnabled(commandId: String, isEnabled: Boolean) {
        launch {
            // An id missing from the cached list ends the coroutine without calling the use case
            // or touching the view.
            val command = customCommands.firstOrNull { it.commandId == commandId } ?: return@launch
            val output = updateCustomVoiceCommand(command.copy(active = isEnabled))

            when (output) {
                is UpdateCustomVoiceCommand.Output.Success -> {
                    // The cache changes only after the use case reports success, so a rejected or
                    // failed toggle leaves the shown list as it was.
                    customCommands = customCommands.map {
                        if (it.commandId == commandId) {
                            it.copy(active = isEnabled)
                        } else {
                            it
                        }
                    }
                    view?.showCustomCommandList(customCommands)
                }
                is UpdateCustomVoiceCommand.Output.CommandAlreadyExists -> {
                    view?.showCommandAlreadyExistsError()
                }
                is UpdateCustomVoiceCommand.Output.Error -> {
                    view?.showUnexpectedError()
                }
            }
        }
    }

    override fun onCustomCommandSelected(commandId: String) {
        // Matches the add button being hidden in onAttachView: no detail screen opens during a
        // recording.
        if (isRecording) return
        customCommands
            .firstOrNull { it.commandId == commandId }
            ?.let { command -> view?.showCustomCommandDetails(command) }
    }

    override fun onDeleteCustomCommandClicked(commandId: String) {
        launch {
            view?.showLoadingIndicator()
            val isSuccess = deleteCustomVoiceCommand(commandId)
            if (isSuccess) {
                // Removes every entry with this id; an id not in the list leaves it unchanged but
                // still redraws.
                customCommands = customCommands.filter { it.commandId != commandId }
                view?.showCustomCommandList(customCommands)
            } else {
                view?.showUnexpectedError()
            }
            // Runs after both branches, so the indicator shown above is always hidden again.
            view?.hideLoadingIndicator()
        }
    }

    override fun onAddNewCustomCommandClicked() {
        view?.showAddNewCustomCommand()
    }
}
