/*
 * Answers the assignee lookup for SpeechExec Enterprise with a successful, empty list, whatever
 * user id it is given.
 */
package torleza.adminapi.speechexec

import torleza.adminapi.AdminApi
import torleza.entity.Assignee

import util.Either
import util.Success
import util.network.ApiError

internal class SpeechExecEnterpriseAdminApi : AdminApi {
    override suspend fun getAvailableAssigneesForAuthor(userId: String): Either<List<Assignee>, ApiError> = Success(emptyList<Assignee>())
}
