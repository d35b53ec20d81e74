/*
 * Contract for a suspending, no-argument use case, called like a function.
 */
package start.usecase

fun interface RecoverTemporaryAudioFiles {
    suspend operator fun invoke()
}
