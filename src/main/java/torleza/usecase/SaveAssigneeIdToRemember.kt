package torleza.usecase

/**
 * Stores an assignee id in the environment.
 */
interface SaveAssigneeIdToRemember {
    /**
     * Overwrites whatever id was remembered before, if any.
     */
    suspend operator fun invoke(assigneeId: String)
}
