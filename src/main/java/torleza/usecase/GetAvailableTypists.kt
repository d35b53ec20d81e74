/*
 * Fetches the assignable typists, returning the list on success or a single failed case.
 */
package torleza.usecase

import torleza.entity.Assignee

interface GetAvailableTypists {
    suspend operator fun invoke(): Output

    sealed class Output {

        data class Success(val value: List<Assignee>) : Output()

        data object Failed : Output()

    }
}
