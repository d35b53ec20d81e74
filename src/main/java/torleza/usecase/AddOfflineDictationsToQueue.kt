/*
 * Suspending use case invoked with no arguments and returning nothing.
 */
package torleza.usecase

interface AddOfflineDictationsToQueue {
    suspend operator fun invoke()
}
