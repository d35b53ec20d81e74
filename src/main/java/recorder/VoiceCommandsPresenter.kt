/*
 * Drives a voice-command help screen. Each time the screen gains focus, it loads the commands for
 * the configured recognition language in a main-context coroutine, blanks repeated symbols and
 * sends the category titles to the view. Later category picks are answered from the cached list.
 * The view reference and that cache are the shared state, so picking a category does nothing until
 * a load has finished.
 */
package recorder

import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import recorder.speechtotext.entity.SpeechToTextCommand
import recorder.speechtotext.entity.SpeechToTextCommandCategory
import recorder.speechtotext.entity.SpeechToTextCommandList
import recorder.usecase.GetVoiceCommands
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class VoiceCommandsPresenter(
        private val mainContext: CoroutineContext,
        private val speechRecognitionLanguageCode: String,
        private val isRecording: Boolean,
        private val getVoiceCommands: GetVoiceCommands,
        override val logger: Logger
) : VoiceCommandsContract.Presenter, PresenterCoroutineScope by MainContextScope(mainContext, logger) {

    override var view: VoiceCommandsContract.View? = null
    /**
     * Stays null until the first load in onFocus completes, and is replaced by each later load.
     */
    private var voiceCommands: SpeechToTextCommandList? = null


    override fun onAttachView(view: VoiceCommandsContract.View) {
        this.view = view

        // The add-custom-command button is hidden only while recording; otherwise its visibility
        // is left to the view.
        if (isRecording) {
            view.hideAddNewCustomCommandButton()
        }
    }


    override fun onFocus() {
        super.onFocus()
        // Each focus starts a fresh load in the delegated scope, so returning to the screen
        // refetches the commands.
        launch {
            view?.showLoadingIndicator()

            voiceCommands = getVoiceCommands(speechRecognitionLanguageCode)
                    .assignEmptySymbolForRepetitiveSymbolsInCommand()

            view?.hideLoadingIndicator()

            // A null result and a list with no categories both end in the error view.
            if (!voiceCommands?.list.isNullOrEmpty()) {

                val commandTitleList = (voiceCommands?.list?.map { it.title } ?: emptyList()).toMutableList()
                // The titles sent to the view get an extra empty entry at the front, so the view
                // receives one more entry than there are categories.
                commandTitleList.add(0,"")
                view?.showCommandCategoryList(commandTitleList)
            } else {
                view?.showUnexpectedError()
            }
        }
    }


    /**
     * Assigns an empty string to the symbol of each command whose symbol equals the symbol of the command before it.
     */
    private fun SpeechToTextCommandList.assignEmptySymbolForRepetitiveSymbolsInCommand(): SpeechToTextCommandList {

        val newSpeechToTextCommandList = mutableListOf<SpeechToTextCommandCategory>()

        list.forEach { speechToTextCommandCategory ->

            val speechToTextCommandList = speechToTextCommandCategory.speechToTextCommands

            val updatedSpeechToTextCommandList = mutableListOf<SpeechToTextCommand>()

            // Each symbol is compared with the unmodified previous command, so runs collapse
            // fully: symbols a, a, a, b become a, "", "", b.
            speechToTextCommandList.forEachIndexed { index, speechToTextCommand ->

                if (index <= 0 || speechToTextCommand.symbol != speechToTextCommandList[index - 1].symbol) {
                    updatedSpeechToTextCommandList.add(speechToTextCommand)

                } else {
                    val updatedSpeechToTextCommand = speechToTextCommand.copy(symbol = "")
                    updatedSpeechToTextCommandList.add(updatedSpeechToTextCommand)
                }
            }

            val updatedSpeechToTextCommandCategory = speechToTextCommandCategory.copy(speechToTextCommands = updatedSpeechToTextCommandList)
            newSpeechToTextCommandList.add(updatedSpeechToTextCommandCategory)
        }

        // The list object itself is copied, not mutated, so the fetched instance keeps its
        // original symbols.
        val updatedSpeechToTextCommands = copy(list = newSpeechToTextCommandList)
        return updatedSpeechToTextCommands
    }


    override fun onCommandListCategorySelected(title: String) {
        logger.i("onCommandListCategorySelected $title")

        // Find the category that matches the selected text
        val commandCategory = voiceCommands?.list?.firstOrNull { it.title == title }

        commandCategory?.let {
            view?.showCommandList(commandCategory)
        }
    }


    override fun onAddNewCustomCommandClicked() {
        logger.i("onAddNewCustomCommandClicked")
        view?.showAddNewCustomCommand()
    }

    override fun onCustomCommandCategorySelected() {
        logger.i("onCustomCommandCategorySelected")
        view?.showCustomCommandList()
    }


    override fun onUnexpectedErrorAction() {
        view?.close()
    }

    override fun onDetachView() {}
}
