/*
 * Contract for a suspending fetch of user-specific typists, returned as assignees.
 */
package recorder.usecase

import torleza.entity.Assignee

interface GetUserSpecificTypists {
    suspend operator fun invoke(): List<Assignee>
}
