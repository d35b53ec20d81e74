/*
 * Declares a suspendable use case, callable as a function, taking no arguments and returning
 * nothing.
 */
package torleza.usecase

interface StartUploadingNextAvailableDictation {
    suspend operator fun invoke()
}
