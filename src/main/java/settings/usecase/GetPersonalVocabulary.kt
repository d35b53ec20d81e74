/*
 * Contract fetching personal vocabulary for a language code, giving Error or Success with words.
 */
package settings.usecase

interface GetPersonalVocabulary {
    suspend operator fun invoke(languageCode: String) : Output

    sealed class Output {
        object Error : Output()
        data class Success(
            val words: List<String>
        ) : Output()
    }
}
