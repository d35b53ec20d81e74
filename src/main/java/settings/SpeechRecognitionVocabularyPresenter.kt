/*
 * Keeps one language's vocabulary as an in-memory set and mirrors it to storage and the attached
 * view. onFocus loads the stored list into the set; adds and deletes edit the set first, then send
 * the whole list through the update use case. All work runs in coroutines on the main-context
 * scope.
 */
package settings

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch
import settings.usecase.GetPersonalVocabulary
import settings.usecase.UpdatePersonalVocabulary
import util.analytics.Analytics2
import util.log.Logger
import util.presentation.MainContextScope
import util.presentation.PresenterCoroutineScope

class SpeechRecognitionVocabularyPresenter(
    mainContext: CoroutineContext,
    override val logger: Logger,
    private val getPersonalVocabulary: GetPersonalVocabulary,
    private val updatePersonalVocabulary: UpdatePersonalVocabulary,
    private val languageCode: String,
    private val analytics2: Analytics2
): SpeechRecognitionVocabularyContract.Presenter,
    PresenterCoroutineScope {

    override var view: SpeechRecognitionVocabularyContract.View? = null
    private val mainScope = MainContextScope(mainContext, logger)
    /**
     * Ordered set of the current phrases; re-adding an existing phrase leaves it unchanged, and
     * each update sends this whole set as a list.
     */
    private var words: Set<String> = emptySet()

    override fun onAttachView(view: SpeechRecognitionVocabularyContract.View) {
        this.view = view
    }

    override fun onDetachView() {
    }

    override fun onNewWordAdded(word: String) {
        logger.i("New word added: $word")
        // The input may hold several comma-separated phrases
        val newWords = word.split(",").map {it.trim()}.filter { !it.isBlank() }
        words = words.plus(newWords)
        newWords.forEach {
            // Counts words as spaces plus one, e.g. "new york city" gives 3 with totalLength 13.
            val wordCount = it.count{c -> c == ' '} + 1
            analytics2.track("vocabularyPhraseAdded", mapOf("wordCount" to wordCount, "totalLength" to it.length))
        }
        view?.showLoadingIndicator()
        launch {
            // Passes the full list rather than only the new phrases; a false result shows an error
            // but leaves the phrases in words.
            val updateResult = updatePersonalVocabulary(languageCode = languageCode, words = words.toList())
            if(updateResult) view?.showWords(words = words.toList())
            else view?.showUnexpectedError()
            view?.hideLoadingIndicator()
        }
    }

    override fun onWordDeleted(word: String) {
        logger.i("Word deleted: $word")
        // Removing a phrase not in the set leaves it unchanged; unlike adding, no loading
        // indicator is shown while this update runs.
        words = words.minus(word)
        launch {
            val updateResult = updatePersonalVocabulary(languageCode = languageCode, words = words.toList())
            if(updateResult) view?.showWords(words = words.toList())
            else view?.showUnexpectedError()
        }
    }

    override fun onFocus() {
        super.onFocus()
        logger.i("onFocus")
        launch {
            view?.showLoadingIndicator()
            // A failed load keeps whatever words held before and only shows the error.
            when (val output = getPersonalVocabulary(languageCode = languageCode)) {
                is GetPersonalVocabulary.Output.Success -> {
                    words = output.words.toSet()
                    view?.showWords(words = words.toList())
                }
                is GetPersonalVocabulary.Output.Error -> {
                    view?.showUnexpectedError()
                }
            }
            view?.hideLoadingIndicator()
        }
    }

    override fun cancelChildJobs() = mainScope.cancelChildJobs()

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

}
