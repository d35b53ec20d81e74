/*
 * Declares a suspending use case that takes no arguments and returns no result.
 */
package torleza.usecase

interface ResetDictationUploadQueueState {

    suspend operator fun invoke()
}
