/*
 * Contract for a suspending, no-argument use case, invoked like a function.
 */
package start.usecase

fun interface EncryptWorkingCopies {
    suspend operator fun invoke()
}
