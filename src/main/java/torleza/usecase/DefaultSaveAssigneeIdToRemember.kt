/*
 * Persists an assignee id in Settings under a fixed key, which the matching getter reads back.
 */
package torleza.usecase

import util.environment.Settings

class DefaultSaveAssigneeIdToRemember(
    private val settings: Settings,
) : SaveAssigneeIdToRemember {
    override suspend operator fun invoke(assigneeId: String) {
        settings.put(REMEMBERED_ASSIGNEE_ID_KEY, assigneeId)
    }

    companion object {
        /**
         * Shared with DefaultGetRememberedAssigneeId, so both classes must keep using this
         * constant.
         */
        const val REMEMBERED_ASSIGNEE_ID_KEY = "REMEMBERED_ASSIGNEE_ID"
    }
}
