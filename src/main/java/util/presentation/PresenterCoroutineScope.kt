package util.presentation

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine scope interface to define extension functions in the commonMain for working with
 * Presenters.
 */
interface PresenterCoroutineScope : CoroutineScope {
    /**
     * Cancels the children [Job]s of the [Job] in this CoroutineScope's Coroutine Context without
     * cancelling the [Job] itself. This allows for the cancellation of all UI coroutines that were
     * started by this Presenter. The Presenter can then resume starting coroutines when
     * re-started in the application.
     *
     * This should be called when the Presenter's View is no longer attached.
     *
     * @see CoroutineScope
     * @see Job.cancelChildren
     */
    fun cancelChildJobs()
}
