/*
 * Declares a suspending use case, called like a function, that takes a dictation group with a page
 * number and page size and reports the outcome as one of five Output cases.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationGroup
import login.entity.User

interface LoadRemoteDictationsByGroup {

    suspend operator fun invoke(dictationGroup: DictationGroup, page: Int, pageSize: Int): Output

    sealed class Output {
        object UserNotAuthenticated : Output()
        /**
         * Every case except UserNotAuthenticated carries a dictation list and the user, even the
         * three error cases; only Success adds the changed dictation ids.
         */
        data class Success(
            val dictations: List<Dictation>,
            val changedDictationIds: List<String>,
            val user: User
        ) : Output()
        data class ServerError(
            val dictations: List<Dictation>,
            val user: User
        ) : Output()
        data class NetworkError(
            val dictations: List<Dictation>,
            val user: User
        ) : Output()
        data class UnexpectedError(
            val dictations: List<Dictation>,
            val user: User
        ) : Output()
    }
}
