/*
 * Reads the assignee id stored by DefaultSaveAssigneeIdToRemember, turning the empty-string
 * default into null.
 */
package torleza.usecase

import util.environment.Settings

class DefaultGetRememberedAssigneeId(
    private val settings: Settings,
) : GetRememberedAssigneeId {
    override suspend operator fun invoke(): String? =
        settings.get(DefaultSaveAssigneeIdToRemember.REMEMBERED_ASSIGNEE_ID_KEY, "")
            .ifEmpty { null }
}
