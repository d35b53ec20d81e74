/*
 * Looks up the assignees available to an author user, returning them or an ApiError.
 */
package torleza.adminapi

import torleza.entity.Assignee

import util.Either
import util.network.ApiError

interface AdminApi {
    suspend fun getAvailableAssigneesForAuthor(userId: String): Either<List<Assignee>, ApiError>
}
