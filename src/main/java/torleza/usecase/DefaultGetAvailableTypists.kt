/*
 * Fetches the assignees the admin API lists for the current user and maps the outcome onto
 * GetAvailableTypists.Output: Success carries the API value as is, while a missing user or an API
 * Failure both give Failed.
 */
package torleza.usecase

import torleza.adminapi.AdminApi
import login.usecase.GetCurrentUser
import util.Failure
import util.Success
import util.log.Logger

/**
 * Implementation of [GetAvailableTypists].
 */
class DefaultGetAvailableTypists(
  private val adminApi: AdminApi,
  private val getCurrentUser: GetCurrentUser,
  private val logger: Logger
) : GetAvailableTypists {

  override suspend fun invoke(): GetAvailableTypists.Output {
    logger.i("Getting list of author's available assignees...")
    // Without a current user there is no ID to query, so the API is not called at all.
    val user = getCurrentUser() ?: return GetAvailableTypists.Output.Failed
    return when (val result = adminApi.getAvailableAssigneesForAuthor(user.id)) {
      is Success -> {
        GetAvailableTypists.Output.Success(result.value)
      }
      is Failure -> {
        logger.w("Failed to get list of author's available typists!", result.error.toString())
        GetAvailableTypists.Output.Failed
      }
    }
  }
}
