/*
 * Contract and constants for parsing links: the recognised host, path segment, query key and
 * action value. It also defines the three possible parse outcomes.
 */
package valvitro.usecase

interface ParseActionLink {

    suspend operator fun invoke(url: String): Output

    companion object {
        const val domain = "app.dictation.example"
        const val dictationsSubdirectory = "dictations"
        const val actionKey = "action"
        const val newDictation = "newDictation"
    }

    sealed class Output {
        data class NewDictation(val params: Map<String, String>) : Output()
        object NoActionFound : Output()
        object URLNotRecognized : Output()
    }
}
