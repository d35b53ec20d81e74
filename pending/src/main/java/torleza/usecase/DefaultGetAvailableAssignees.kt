/*
 * Fetches the assignees available to the current user from the admin API and narrows them using
 * the stored preferred assignee. No user or a failed request yields an empty list. A preferred id
 * that matches a fetched assignee yields just that one. Otherwise the preference is cleared and
 * the full list returned.
 */
package torleza.usecase

import torleza.adminapi.AdminApi
import torleza.entity.Assignee
import login.entity.User
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.Failure
import util.Success
import util.log.Logger

class DefaultGetAvailableAssignees(
    private val adminApi: AdminApi,
    private val getCurrentUser: GetCurrentUser,
    private val logger: Logger,
    private val appSettings: AppSettings,
) : GetAvailableAssignees {
    override suspend operator fun invoke(): List<Assignee> {
        logger.i("Getting list of author's available assignees...")
        // Without a current user there is no id to query with, so the admin API is never called.
        val user: User = getCurrentUser.invoke() ?: return emptyList()
        val result: List<Assignee> = when (val either = adminApi.getAvailableAssigneesForAuthor(user.id)) {
            is Success -> either.value
            is Failure -> {
                logger.w("Failed to get list of author's available assignees!", either.error.toString())
                return emptyList()
            }
        }
        val preferredAssigneeId = appSettings.preferredAssigneeId
        if (preferredAssigneeId != null) {
            val preferredAssignee = result.firstOrNull { it.id == preferredAssigneeId }
            if (preferredAssignee != null) {
                return listOf(preferredAssignee)
            }
        }
        // Reached when no preference is stored or it matched nobody fetched; the setting is
        // overwritten with an empty string.
        appSettings.preferredAssigneeId = ""
        return result
    }
}
