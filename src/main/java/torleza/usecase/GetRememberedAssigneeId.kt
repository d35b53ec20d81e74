package torleza.usecase

/**
 * Retrieves the assignee ID stored in the environment.
 */
interface GetRememberedAssigneeId {
    /**
     * Null when no assignee id has been saved yet.
     */
    suspend operator fun invoke(): String?
}
