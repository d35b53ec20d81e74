package torleza.usecase

import torleza.entity.Assignee

/**
 * Always returns an empty list of assignees for SpeechExec Enterprise.
 */
class SpeechExecEnterpriseGetAvailableAssignees : GetAvailableAssignees {
    /**
     * Callers must cope with an empty list and offer no assignee choice.
     */
    override suspend fun invoke(): List<Assignee> = emptyList()
}
