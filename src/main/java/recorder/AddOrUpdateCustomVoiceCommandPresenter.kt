/*
 * Drives the screen that adds a new custom voice command or edits an existing one, depending on
 * whether a command was passed in. Save clicks call the add or update use case inside a coroutine
 * on the main context. The outcome then either closes the view or shows an error. Delete and
 * discard first ask the view for a confirmation dialog, and the matching dialog callback finishes
 * the action. onAttachView must run first: until then view is null and every result is silently
 * dropped.
 */
package recorder

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import recorder.speechtotext.entity.CustomCommand
import recorder.usecase.AddCustomCommand
import recorder.usecase.DeleteCustomVoiceCommand
import recorder.usecase.UpdateCustomVoiceCommand
import util.analytics.Analytics2
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class AddOrUpdateCustomVoiceCommandPresenter(
    private val mainContext: CoroutineContext,
    private val customCommand: CustomCommand? = null,
    private val languageCode: String,
    private val updateCustomVoiceCommand: UpdateCustomVoiceCommand,
    private val deleteCustomVoiceCommand: DeleteCustomVoiceCommand,
    private val addCustomCommand: AddCustomCommand,
    override val logger: Logger,
    private val analytics2: Analytics2
) : AddOrUpdateCustomVoiceCommandContract.Presenter, PresenterCoroutineScope {

    private val mainContextScope = MainContextScope(mainContext, logger)
    /**
     * A null customCommand means add mode. This flag picks the save path and decides whether
     * onAttachView pre-fills the fields and shows the delete button.
     */
    private val isNewCommand = customCommand == null

    override var view: AddOrUpdateCustomVoiceCommandContract.View? = null

    override fun onDeleteCustomCommandClicked() {
        view?.showDeleteConfirmationDialog()
    }

    override fun onSaveCustomCommandClicked(
        command: String,
        replacement: String
    ) {
        if (isNewCommand) {
            addNewCustomCommand(command, replacement)
        } else {
            // The copy keeps the existing commandId and languageCode and only replaces the text
            // fields. The !! holds because isNewCommand is false only when customCommand is
            // non-null.
            updateCustomCommand(
                customCommand!!.copy(
                    active = customCommand.active,
                    command = command,
                    replacement = replacement
                )
            )
        }
    }

    private fun addNewCustomCommand(command: String, replacement: String) {
        // Tracked before the coroutine starts, so the event is recorded even when the add later
        // fails or hits a duplicate.
        analytics2.track("customVoiceCommandAdded")

        launch {
            // A new command is always saved active, with the screen's languageCode and a null
            // commandId.
            val customCommandToSave = CustomCommand(
                command = command,
                replacement = replacement,
                active = true,
                languageCode = languageCode,
                commandId = null
            )
            // Only Success closes the screen. A duplicate or an error leaves it open so the user
            // can change the text and retry.
            when (addCustomCommand(customCommandToSave)) {
                AddCustomCommand.Output.Success ->
                    view?.close()
                AddCustomCommand.Output.CommandAlreadyExists ->
                    view?.showCommandExistError()
                AddCustomCommand.Output.Error ->
                    view?.showUnexpectedError()
            }
        }
    }

    private fun updateCustomCommand(customCommand: CustomCommand) {
        launch {
            when (updateCustomVoiceCommand(customCommand)) {
                UpdateCustomVoiceCommand.Output.Success ->
                    view?.close()
                UpdateCustomVoiceCommand.Output.CommandAlreadyExists ->
                    view?.showCommandExistError()
                UpdateCustomVoiceCommand.Output.Error ->
                    view?.showUnexpectedError()
            }
        }
    }

    override fun onDiscardCustomCommandClicked() {
        view?.showDiscardConfirmationDialog()
    }

    override fun onDeleteConfirmationDialogClicked() {
        launch {
            // Only valid in edit mode with a stored id. In add mode customCommand is null and the
            // !! throws inside the coroutine.
            val customCommandId = customCommand!!.commandId!!

            // The delete use case reports a plain Boolean, and false is shown as the generic
            // unexpected error.
            if (deleteCustomVoiceCommand(customCommandId)) {
                view?.close()
            } else {
                view?.showUnexpectedError()
            }
        }
    }

    override fun onDiscardConfirmationDialogClicked() {
        // Confirming the discard closes the screen without saving anything.
        view?.close()
    }

    override fun onAttachView(view: AddOrUpdateCustomVoiceCommandContract.View) {
        this.view = view

        // In edit mode the stored command and replacement are written into the fields, so saving
        // unchanged text resubmits the same values.
        if (!isNewCommand) {
            view.showDeleteButton()
            view.showCommand(
                command = customCommand!!.command,
                replacement = customCommand.replacement
            )
        }
    }

    /**
     * Cancels jobs started by launch, because they run in mainContextScope's context. Results of
     * unfinished add, update or delete calls then never reach the view.
     */
    override fun cancelChildJobs() {
        mainContextScope.cancelChildJobs()
    }

    override val coroutineContext: CoroutineContext
        get() = mainContextScope.coroutineContext

    // Nothing to release when the view goes away.
    override fun onDetachView() {}
}
