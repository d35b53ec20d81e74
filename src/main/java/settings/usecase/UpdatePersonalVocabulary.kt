/*
 * Contract for updating a word list for one language, reporting success.
 */
package settings.usecase

interface UpdatePersonalVocabulary {

  suspend operator fun invoke(languageCode: String, words: List<String>): Boolean

}
