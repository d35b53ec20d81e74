/*
 * Pairs the vocabulary screen's presenter, which takes word add and delete events, with its view,
 * which shows the word list, errors and loading.
 */
package settings

import util.presentation.BasePresenter
import util.presentation.BaseView

interface SpeechRecognitionVocabularyContract {

    interface Presenter: BasePresenter<View> {
        fun onNewWordAdded(word: String)
        fun onWordDeleted(word: String)
    }

    interface View : BaseView {
        fun showUnexpectedError()
        fun showWords(words: List<String>)
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
    }

}
