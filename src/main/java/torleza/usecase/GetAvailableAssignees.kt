package torleza.usecase

import torleza.entity.Assignee

/** Gets the list of assignees available to the logged in author. */
interface GetAvailableAssignees {
    /**
     * The list is empty when no user is logged in or the request fails.
     */
    suspend operator fun invoke(): List<Assignee>
}
